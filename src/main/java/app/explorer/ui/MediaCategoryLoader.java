/*
 * Builds MediaStore selection strings for file categories and fills CategoryResources objects with
 * a row count in maxSize and a byte total in minSize. queryCategories drives the flow: it returns
 * a FileGroup's cached children when present, otherwise sorts a copy of the category list by
 * sortOrder and, for each entry, queries the content resolver with getContentUri and
 * buildSelection and sums sizes in fillFromCursor. Category 6 is filled from installed-app totals
 * instead. Those totals sit in a static StorageTotals shared by every instance; fillAppStats fills
 * it synchronously, or the bolts chain in categoryTask fills it in the background, and later calls
 * reuse it. A ScanProgressEvent is posted on EventBus after each category.
 */
package app.explorer.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import cv.x.file.manager.fileexplorer.utils.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import events.ScanProgressEvent;
import model.FileGroup;

public class MediaCategoryLoader
{
	/**
	 * Supplies the PackageManager and ContentResolver; release sets it to null, so any later call
	 * that reaches it needs a new loader.
	 */
	private Context context;

	/**
	 * Static, so every loader instance shares one tally; it stays null until the first app scan,
	 * and release does not clear it.
	 */
	static StorageTotals totals;
	/**
	 * Byte sums are the lengths of each app's sourceDir file, split by FLAG_SYSTEM; appCount is
	 * the list size, so it equals userCount plus systemCount.
	 */
	class StorageTotals
	{
		long totalSize=0;
		long appCount=0;

		long userSize=0;
		long systemSize=0;

		int userCount =0;
		int systemCount =0;

	}

	public MediaCategoryLoader(Context context)
	{
		this.context = context;
	}

	/**
	 * Returns the text for the inside of a LIKE literal whose opening quote the caller has already
	 * written; the result supplies the closing quote itself.
	 */
	public static String toLikePattern(String value)
	{
		String result=value;
        String extendedClause="";
        if (!TextUtils.isEmpty(value))
        {
            result= SqlEscaper.escapeLike(value).replace("'", "''");
            // The escape clause is added only when escaping lengthened the string, i.e. some
            // character was actually escaped (or a quote doubled), so plain input yields a bare LIKE.
            if (result.length()>value.length())
                extendedClause="  escape '/' ";

        }
        // If escaping leaves "abc" unchanged, the result is "%abc%'", which matches any value
        // containing abc; an empty value gives "%%'", which matches everything.
        result = "%"+result+"%'"+extendedClause;

        return result;
	}
	
	public static String excludedPathClause()
	{
		// Starting with the always-false term lets every root be appended as " or ..." and keeps
		// the clause valid when there are no roots, in which case it matches nothing.
		StringBuilder builder=new StringBuilder(" AND ( 1 != 1 ");
		List<FileGroup> roots= FileTypes.getStorageRoots(AppConfig.getContext());
		for (FileGroup root : roots)
		{
			// Each root adds a prefix match, so a row passes when its _data path starts with any
			// storage root.
			builder.append(" or _data LIKE '"+root.getPath()+"%' ");
		}
		builder.append(")");

		return builder.toString();
	}

	public static String[] getArchiveExtensions()
	{
	        final String[] extensions = new String[] { ".7z", ".arj",
		                                                   ".deb", ".pkg", ".rar", ".rpm", ".tar.gz", ".z", ".zip" };
		return extensions;
	}

	public static String[] getCompressedExtensions()
	{
	        final String[] extensions = new String[] { ".7z", ".rar", ".jar" };
		return extensions;
	}
	/**
	 * Matches rows by archive MIME type or by a file-name suffix, then narrows them to the given
	 * directory prefix, or to the storage roots when path is null.
	 */
	private static String buildArchiveSelection(String path)
	{
		StringBuilder builder=new StringBuilder();
		List<String> formats = FileTypes.getArchiveMimeTypes();
		
		builder.append("(");
		
		for (String format : formats)
		{
			// Only the archive MIME comparison uses COLLATE NOCASE; the document and video MIME
			// comparisons are case-sensitive.
			builder.append("(mime_type=='"+format+"'"+"  COLLATE NOCASE ) OR ");
		}

		String[] extensions = getCompressedExtensions();

		for (String extension : extensions)
		{
			builder.append("(_data LIKE '%"+extension+"') OR ");
		}
		
		// This final term has no trailing OR, so it closes the chain that every loop iteration
		// leaves open.
		builder.append(" (_data LIKE '%.zip') ");
		
		builder.append(")");
		
		String result=builder.toString();
		if (path==null) 
			result+=excludedPathClause();
		else
			result+=" AND (_data LIKE '"+path+"%')";
		return result;
	}

	public static String[] getDocumentExtensions()
	{
		return new String[] {".pdf",".xml"};
	}
	
	/**
	 * Built the same way as the archive selection, with document MIME types, the .pdf and .xml
	 * suffixes, and a closing .rtf term.
	 */
	private static String buildDocumentSelection(String path)
	{
		StringBuilder builder=new StringBuilder();
		List<String> formats = FileTypes.getDocumentMimeTypes();
		
		builder.append("(");
		
		for (String format : formats) 
		{
			builder.append("(mime_type=='"+format+"') OR ");
		}

        String[] extensions = getDocumentExtensions();
		
		for (String extension : extensions)
		{
			builder.append("(_data LIKE '%"+extension+"') OR ");
		}
		
		builder.append("(_data LIKE '%.rtf') ");
		
		builder.append(")");
		
		String result=builder.toString();
		if (path==null) result+=excludedPathClause();
		else result+=" AND (_data LIKE '"+path+"%')";
		return result;
	}
	
	public static String getDownloadPath()
	{
		return Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS;
	}

	/**
	 * Matches by MIME type only, with no file-name suffixes; the literal term after the loop
	 * closes the OR chain.
	 */
	private static String buildVideoSelection(String path)
	{
		StringBuilder builder=new StringBuilder();
		
		HashSet<String> formats = FileTypes.getVideoMimeTypes();

		builder.append("(");
		
		for (String format : formats)
		{
			builder.append("(mime_type=='"+format+"') OR ");
		}
		
		builder.append(" (mime_type=='videoavi') ");
		
		builder.append(")");

		String result=builder.toString();
		if (path==null) result+=excludedPathClause();
		else result+=" AND (_data LIKE '"+path+"%')";

		return result;
	}

	/**
	 * Maps a category number to a WHERE clause; path, when given, becomes a prefix match on _data.
	 */
	public static String buildSelection(int category, String path)
	{
		// A quote in the path is doubled so that it stays inside the LIKE patterns' quotes.
		if (path != null) path = path.replace("'", "''");
		switch (category)
		{
			case 10: return buildArchiveSelection(path);
			case 9: return buildVideoSelection(path);
			case 4: return buildDocumentSelection(path);
			case 5: return  path!=null?"_data LIKE '"+path+"%'":"";
			case 0: return path!=null?"_data LIKE '"+path+"%'":"";
			case 1: return path!=null?"_data LIKE '"+path+"%'":"";
			// With path "/sdcard/Apps" this yields "_data LIKE '/sdcard/Apps%.apk'", so .apk files
			// anywhere below that prefix match.
			case 2: return path==null?"_data LIKE '%.apk'":"_data LIKE '"+path+"%.apk'";
			case 3: return "";
			// Category 7 ignores path and always matches the Downloads folder under external
			// storage.
			case 7: return "_data LIKE '"+getDownloadPath()+"%'";
			default: return "";
		}
	}

	public void release()
	{
		this.context = null;
	}

	/**
	 * Synchronized because it may build the shared totals; only the first call scans the installed
	 * apps, and later calls read the cached sums.
	 */
	public synchronized CategoryResources fillAppStats(FileGroup directory, CategoryResources resources)
	{
		if (totals==null)
		{
			PackageManager manager=context.getPackageManager();
			List<ApplicationInfo> infos = manager.getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES | PackageManager.MATCH_DISABLED_UNTIL_USED_COMPONENTS);
			
			totals=new StorageTotals();
			for (ApplicationInfo info : infos)
			{
				 File sourceFile=new File(info.sourceDir);
				 
				 totals.totalSize+=sourceFile.length();
				 
				 // Apps with FLAG_SYSTEM are counted into the system* fields and all
				 // others into the user* fields; fillAppStats and categoryTask read them back by
				 // that split.
				 if ((info.flags & ApplicationInfo.FLAG_SYSTEM)==ApplicationInfo.FLAG_SYSTEM)
				 {
					 totals.systemSize+=sourceFile.length();
					 totals.systemCount++;
				 }
				 else
				 {
					 totals.userSize+=sourceFile.length();
					 totals.userCount++;
				 }
				 
			}
			
			totals.appCount=infos.size();
		}
		
		// In every branch maxSize receives a count of apps and minSize a byte sum; the 0 set here
		// is always overwritten below.
		resources.category=6;
		resources.minSize=0;
		
		// A null directory reports all apps; otherwise isSelected() picks the system totals and
		// its absence the user totals.
		if (directory==null)
		{
			resources.maxSize=totals.appCount;
			resources.minSize=totals.totalSize;
		}
		else 
		{
			if (directory.isSelected())
			{
				resources.maxSize=totals.systemCount;
				resources.minSize=totals.systemSize;
			}
			else
			{
				resources.maxSize=totals.userCount;
				resources.minSize=totals.userSize;
			}
		}
		
		return resources;
	}
	
	/**
	 * Sorts ascending by sortOrder; comparing with < and > instead of subtracting gives the right
	 * sign for any int values.
	 */
	public class CategoryComparator implements Comparator<CategoryResources>
	{
		@Override
		public int compare(CategoryResources lhs, CategoryResources rhs) 
		{
			int result=0;
			int leftValue=lhs.sortOrder;
			int rightValue=rhs.sortOrder;
			
			
			if (leftValue<rightValue) result=-1;
			else if (leftValue>rightValue) result=1;
			
			return result;
		}
	}

	/**
	 * Runs the PackageManager query on a bolts background thread; the flags include packages
	 * uninstalled with data kept and components disabled until used.
	 */
	public bolts.Task<List<ApplicationInfo>> loadInstalledApps()
	{
		return bolts.Task.callInBackground(new Callable<List<ApplicationInfo>>()
		{
			@Override
			public List<ApplicationInfo> call()
			{
				return context.getPackageManager().getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES | PackageManager.MATCH_DISABLED_UNTIL_USED_COMPONENTS);
			}
		});
	}

	/**
	 * Repeats fillAppStats' tally on the result of loadInstalledApps, replaces the shared totals,
	 * and passes them on to the next continuation.
	 */
	bolts.Continuation<List<ApplicationInfo>, StorageTotals> appTotalsTask
	= new bolts.Continuation<List<ApplicationInfo>, StorageTotals>()
	{
		@Override
		public StorageTotals then(bolts.Task<List<ApplicationInfo>> task) throws Exception
		{
		List<ApplicationInfo> infos = task.getResult();
			totals =new StorageTotals();
			for (ApplicationInfo info : infos)
			{
				File sourceFile=new File(info.sourceDir);
				
				totals.totalSize+=sourceFile.length();
				
				if ((info.flags & ApplicationInfo.FLAG_SYSTEM)==ApplicationInfo.FLAG_SYSTEM)
				{
					totals.systemSize+=sourceFile.length();
					totals.systemCount++;
				}
				else
				{
					totals.userSize+=sourceFile.length();
					totals.userCount++;
				}
				
			}
			
			totals.appCount=infos.size();	
		
		return totals;
		}
	};

	/**
	 * Only categories 2, 10 and 4 get a sortOrder here, as 1, 2 and 3; any other category keeps
	 * the value CategoryResources starts with.
	 */
	public CategoryResources createCategory(int category)
	{
		CategoryResources resource=new CategoryResources();
		resource.category=category;
		
		if (2==category) resource.sortOrder=1;
		else if (10 ==category) resource.sortOrder=2;
		else if (4 ==category) resource.sortOrder=3;
		
		return resource;
	}
	
	String[] sizeColumn=new String[] { " sum(_size) as totalSize " };
	
	/**
	 * Categories 0, 1 and 5 use the audio, video and image tables; every other number, 9 included,
	 * uses the generic files table.
	 */
	public Uri getContentUri(int category)
	{
		Uri result=null;
		switch (category)
		{
			case 0:
				result= MediaStore.Audio.Media.getContentUri("external");
				break;
			case 1:
				result= MediaStore.Video.Media.getContentUri("external");
				break;
			case 2:
			case 3:
			case 4:
			case 10:
				result= MediaStore.Files.getContentUri("external");
				break;
			case 5:
				result= MediaStore.Images.Media.getContentUri("external");
				break;

			default:
				result= MediaStore.Files.getContentUri("external");
		}
		
		return result;
	}

	/**
	 * Runs queryCategories on a bolts background thread, so the blocking content-resolver queries
	 * stay off the caller's thread.
	 */
	public bolts.Task<List<CategoryResources>> queryCategoriesAsync(final FileGroup fileInfo,
															  final List<CategoryResources> categoryResourcesList)
	{
		return bolts.Task.callInBackground(new Callable<List<CategoryResources>>() {
			@Override
			public List<CategoryResources> call() {
				return queryCategories(fileInfo, categoryResourcesList);
			}
		});
	}


	/**
	 * The path argument is matched against the file name, not a directory; categories 4, 10 and 2
	 * also add their type selection, and other categories use the name match alone.
	 */
	public String buildLikeClause(int category, String path)
	{
		// Yields the file name: rtrim strips the trailing characters that are not separators,
		// leaving "/sdcard/Music/" for "/sdcard/Music/a.mp3", and replacing that prefix with ''
		// leaves "a.mp3".
		String nameExtractor = "replace(_data, rtrim(_data, replace(_data, '" + File.separator + "', '' ) ), '')";
		String result=nameExtractor+" LIKE   '" + MediaCategoryLoader.toLikePattern(path);

        switch (category)
        {
            case 4:
                result="(" + MediaCategoryLoader.buildDocumentSelection(null) + ") AND (" + result + ")";
			break;
            case 10:
                result="(" + MediaCategoryLoader.buildArchiveSelection(null) + ") AND (" + result + ")";
			break;
            case 2:
                result ="(_data LIKE '%.apk') AND (" + result + ")";
		break;
        }
        
        return result;
    }

	/**
	 * Like buildLikeClause, but an optional name adds a _data prefix test, and categories 8 and 9
	 * require a non-empty MIME type.
	 */
	public String buildFilterSelection(int category, String path, String name)
	{
		String nameExtractor = "replace(_data, rtrim(_data, replace(_data, '" + File.separator + "', '' ) ), '')";
		String result = nameExtractor + " LIKE   '" + MediaCategoryLoader.toLikePattern(path);

		// The trailing "_" wildcard needs at least one character after name, so a name such as
		// "/sdcard/DCIM" matches entries below it but not the exact path "/sdcard/DCIM".
		if (!TextUtils.isEmpty(name))
		{
			if (TextUtils.isEmpty(path))
				result = "_data LIKE " + DatabaseUtils.sqlEscapeString("%" + SqlEscaper.escapeLike(name) + "_%") + " escape '/'";
			else
			{
				// With a path, name must be a leading prefix of _data, and the file-name match is
				// ANDed on.
				result = "_data LIKE " + DatabaseUtils.sqlEscapeString(SqlEscaper.escapeLike(name) + "_%") + " escape '/' AND " + result;
			}
		}
		switch (category)
		{
			case 4:
				result = "(" + MediaCategoryLoader.buildDocumentSelection(null) + ") AND (" + result + ")";
				break;
			case 10:
				result = "(" + MediaCategoryLoader.buildArchiveSelection(null) + ") AND (" + result + ")";
				break;
			case 2:
				result = "(_data LIKE '%.apk') AND (" + result + ")";
				break;
			case 8:
			case 9:
				result = "(mime_type != '' and mime_type IS NOT NULL) AND (" + result + ")";
				break;
		}
		return result;
	}

	/**
	 * The six entries start in this order; queryCategories later reorders a copy of the list by
	 * sortOrder.
	 */
	public List<CategoryResources> getDefaultCategories()
	{
		List<CategoryResources> result=new ArrayList<>();
		result.add(createCategory(5));
		result.add(createCategory(1));
		result.add(createCategory(0));
		result.add(createCategory(4));
		result.add(createCategory(7));
		result.add(createCategory(2));
		return result;
	}

	/**
	 * The LIMIT rides inside the sort-order string, so the category 9 query returns at most 100
	 * rows and fillFromCursor counts and sums at most those.
	 */
	public String getLargeSortOrder() {
		return MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC limit 100";
	}

	public String getSmallSortOrder() {
		return MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC limit 30";
	}


	/**
	 * The returned list holds the same CategoryResources objects as defaultCategories, so the fill
	 * methods change the caller's objects in place.
	 */
	public List<CategoryResources> queryCategories(FileGroup fileInfo, List<CategoryResources> defaultCategories) {

		// A non-null children list on fileInfo is returned as is, with no query.
		if (fileInfo != null) {
			List<CategoryResources> cachedResources = fileInfo.children;
			if (cachedResources != null)
				return cachedResources;
		}

		// Copying keeps the sort from reordering the caller's list; Collections.sort is stable, so
		// entries with equal sortOrder keep their input order.
		List<CategoryResources> categoryList = new ArrayList<CategoryResources>(defaultCategories);
		String filterClause = null;
		if (fileInfo != null)
			filterClause = fileInfo.getPath();

		// sort by sortOrder
		Collections.sort(categoryList, new MediaCategoryLoader.CategoryComparator());

		for (int i = 0; i < categoryList.size(); i++) {
			Cursor cursor;

			CategoryResources mResource = categoryList.get(i);
			// Category 6 is filled from installed-app totals rather than a MediaStore query; the
			// fill mutates the element in place, so its return value is not needed.
			if (mResource.category == 6) {
				fillAppStats(fileInfo, categoryList.get(i));
			} else if (mResource.category == 7) {
				cursor = context.getContentResolver().query(getContentUri(mResource.category), null,
						buildSelection(mResource.category, filterClause), null, null);
				fillFromCursor(cursor, mResource.category, categoryList.get(i));
			} else if (mResource.category == 9) {
				cursor = context.getContentResolver().query(getContentUri(mResource.category), null,
						buildSelection(mResource.category, filterClause), null, getLargeSortOrder());
				fillFromCursor(cursor, mResource.category, categoryList.get(i));
			} else

			{
				try {
					cursor = context.getContentResolver().query(getContentUri(mResource.category), null,
							buildSelection(mResource.category, filterClause), null, null);
					fillFromCursor(cursor, mResource.category, categoryList.get(i));
				} catch (Exception exp) {
					Log.e("Content Resolver Excep", exp.getLocalizedMessage());
				}
			}
			// Posted once per category, whether it was filled or its query failed in the catch
			// branch.
			EventBus.getDefault().post(new ScanProgressEvent());
		}

		return categoryList;
	}


	/**
	 * Needs a non-null cursor that has the size column; the queries pass a null projection, so all
	 * columns come back. Three rows of 10, 20 and 30 bytes give maxSize 3 and minSize 60. The
	 * cursor is closed before returning.
	 */
	public CategoryResources fillFromCursor(Cursor cursor, int category, CategoryResources resources)
	{
		
		resources.maxSize=(long)cursor.getCount();
		resources.minSize=0;
		resources.category=category;
		
		if (cursor.getCount()>0)
		{
			if (cursor.moveToFirst())
			{	
				long result=0;
				do 
				{
					result+=cursor.getLong( cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
				}
				while (cursor.moveToNext());
				
				resources.minSize=result;
			}
		}
		
		cursor.close();
		return resources;
	}


	/**
	 * Builds a category 6 entry for the given FileGroup, which must be non-null because
	 * isSelected() is called on it in both branches.
	 */
	public bolts.Continuation<FileGroup, bolts.Task<CategoryResources>> categoryTask = new bolts.Continuation<FileGroup, bolts.Task<CategoryResources>>() {
		@Override
		public bolts.Task<CategoryResources> then(final bolts.Task<FileGroup> task) throws Exception
		{
			final FileGroup fileinfo = task.getResult();

			// The returned task completes only when result.setResult is called; in the first branch that
			// happens after the app list has loaded on a background chain.
			final bolts.TaskCompletionSource<CategoryResources> result=new bolts.TaskCompletionSource<>();

			if (totals == null)
			{
				// The app list loads on a background thread, the totals are tallied on
				// BACKGROUND_EXECUTOR, and the last step reads them on the UI thread before
				// completing the result.
				MediaCategoryLoader.this.loadInstalledApps()
						.continueWith(MediaCategoryLoader.this.appTotalsTask, bolts.Task.BACKGROUND_EXECUTOR)
						.continueWith(new bolts.Continuation<StorageTotals, Object>()
						{
							@Override
							public Object then(bolts.Task<StorageTotals> totalsTask)
									throws Exception
							{
								totals = totalsTask.getResult();

								CategoryResources resource = new CategoryResources();
								resource.category = 6;

								if (fileinfo.isSelected())
								{
									resource.maxSize = totals.systemCount;
									resource.minSize = totals.systemSize;
								}
								else
								{
									resource.maxSize = totals.userCount;
									resource.minSize = totals.userSize;
								}
								result.setResult(resource);

								return null;
							}
						}, bolts.Task.UI_THREAD_EXECUTOR);
			}
			else
			{
				// Totals already cached, so the result is completed at once and the returned task
				// is already finished.
				CategoryResources resource = new CategoryResources();
				resource.category = 6;

				if (fileinfo.isSelected())
				{
					resource.maxSize = totals.systemCount;
					resource.minSize = totals.systemSize;
				}
				else
				{
					resource.maxSize = totals.userCount;
					resource.minSize = totals.userSize;
				}
				result.setResult(resource);
			}
			return result.getTask();
		}
	};
}
