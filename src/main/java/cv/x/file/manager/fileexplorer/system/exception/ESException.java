/*
 * Turns low-level failures into exceptions whose message is a localized, user-facing string and
 * whose retryable flag tells callers whether trying again makes sense. Static factories build each
 * case. fromException and fromHttpStatus choose among them from an existing exception or an HTTP
 * status. Nested subclasses let callers test for specific conditions with instanceof.
 */
package cv.x.file.manager.fileexplorer.system.exception;

import cv.x.file.manager.fileexplorer.R;

import java.io.IOException;
import java.net.UnknownHostException;

import app.file.FileBrowserUtils;

import app.apps.ResourceUtils;

public class ESException extends Exception {
	/**
	 * Among the factories only serverError and unknownError set it, so a 5xx status or an
	 * unrecognized status class is retryable.
	 */
	public boolean retryable;

	public ESException(String message, boolean canRetry) {
		super(message);
		this.retryable = canRetry;
	}

	public ESException(String message, Throwable cause, boolean canRetry) {
		super(message, cause);
		this.retryable = canRetry;
	}

	/**
	 * An ESException passes through unchanged and an IOException is classified with a connectivity
	 * check. Anything else returns null, which callers must handle.
	 */
	public static ESException fromException(Exception e) {
		if (e instanceof ESException) {
			return ((ESException) e);
		}

		if (e instanceof IOException) {
			return fromIOException(e, true);
		}

		return null;

	}


	public static ESException accessDenied(Exception e) {
		return new ESException(ResourceUtils.getStringRes(R.string.access_denied), e, false);
	}

	public static ESException authError(Exception e) {
		return new AuthException(ResourceUtils.getStringRes(R.string.auth_error), e);
	}

	public static ESException fromHttpStatus(int status, Exception e) {
		// Integer division picks the status class: 503 gives 5 and a server error, 404 gives 4 and
		// then notFound, and 302 gives 3 and falls to unknownError.
		switch (status / 100) {
			case 5:
				return serverError(e);
			case 4:
				switch (status) {
					case 401:
					case 400:
						// Both branches return authError, so 400 and 401 become an AuthException
						// whatever the message says.
						if (e.getMessage() != null && e.getMessage().contains("invalid_grant")) {
							return authError(e);
						}
						return authError(e);
					case 403:
						return accessDenied(e);
					case 404:
						return notFound(e);
					case 408:
						return networkTimeout(e);
					case 409:
						// Maps a conflict to FileAlreadyExist, which callers can detect by type;
						// no path is known here.
						return fileAlreadyExist(e, null);
					default:
						return unableToProcess(e);
				}
			default:
				return unknownError(e);
		}
	}

	/**
	 * With countConnect, a lost connection gives the network-unavailable text. An
	 * UnknownHostException while connected gives the same text, and any other error gives the
	 * network-error text. Without countConnect the generic I/O text is used. Every result here is
	 * non-retryable.
	 */
	public static ESException fromIOException(Exception e, boolean countConnect) {
		if (countConnect) {
			if (!FileBrowserUtils.isNetworkConnected()) {
				return networkUnavailable(e);
			} else if (e instanceof UnknownHostException) {
				return new ESException(ResourceUtils.getStringRes(R.string.network_not_available), e,false);
			} else {
				return new ESException(ResourceUtils.getStringRes(R.string.network_error), e,false);
			}
		} else {
			return new ESException(ResourceUtils.getStringRes(R.string.error_io), e,false);
		}
	}

	public static ESException networkUnavailable(Exception e) {
		return new ESException(ResourceUtils.getStringRes(R.string.network_not_available), e,false);
	}

	public static ESException networkTimeout(Exception e) {
		return new ESException(ResourceUtils.getStringRes(R.string.network_timeout), e,false);
	}

	public static ESException serverError(Exception e) {
		return new ESException(ResourceUtils.getStringRes(R.string.server_error), e,true);
	}

	public static ESException unknownError(Throwable e) {
		return new ESException(ResourceUtils.getStringRes(R.string.unknown_error), e,true);
	}

	public static ESException notFound(Exception e) {
		return new ESException(ResourceUtils.getStringRes(R.string.not_found), e,false);
	}

	/**
	 * The path goes on a second line of the message, and there is no cause.
	 */
	public static ESException fileNotFound(String path) {
		return new ESException(ResourceUtils.getStringRes(R.string.file_not_found) + "\n" + path, null,false);
	}

	public static ESException unableToProcess(Exception e) {
		return new ESException(ResourceUtils.getStringRes(R.string.unable_to_process_request), e,false);
	}

	public static ESException unsupportedFileType() {
		return new ESException(ResourceUtils.getStringRes(R.string.unsupported_file_type), null,false);
	}

	public static ESException insufficientSpace() {
		return new ESException(ResourceUtils.getStringRes(R.string.insufficient_space), null,false);
	}

	public static ESException fileAlreadyExist(Exception e, String path) {
		return new FileAlreadyExist(ResourceUtils.getStringRes(R.string.fileexist) + "\n" + path, e);
	}

	public static ESException renameError(String path, Exception e) {
		return new ESException(ResourceUtils.getStringRes(R.string.rename_error) + "\n" + path, e,false);
	}

	public static ESException renameErrorPaths(String sourcePath, String targetPath, Exception e) {
		return new ESException(ResourceUtils.getStringRes(R.string.rename_error) + "\n" + sourcePath + "\n" + targetPath, e,false);
	}

	public static ESException createFileError(String path, Exception e) {
		return new ESException(ResourceUtils.getStringRes(R.string.create_file_error) + "\n" + path, e,false);
	}

	public static ESException createFolderError(String path, Exception e) {
		return new ESException(ResourceUtils.getStringRes(R.string.create_folder_error) + "\n" + path, e,false);
	}

	public static ESException directoryError(Exception e) {
		return new ESException(ResourceUtils.getStringRes(R.string.directory_error), false);
	}

	public static ESException connectionError(String service, Exception e) {
		return new ESException(ResourceUtils.getStringRes(R.string.connection_error) + "\n" + service, e,false);
	}

	/**
	 * Keeps only the original message text, not the exception as cause.
	 */
	public static ESException fromMessage(Exception e) {
		return new ESException(e.getMessage() ,false);
	}

	public static ESException deleteFailed(String path, Exception e) {
		return new ESException(ResourceUtils.getStringRes(R.string.delete_failed) + "\n" + path, e,false);
	}

	public static ESException operationNotAllowed() {
		return new ESException(ResourceUtils.getStringRes(R.string.operation_not_allowed_here), false);
	}



	public static class FolderAlreadyExist extends ESException {

		/**
		 * Protected constructor with a null message, so it can only be created from subclasses or
		 * from this package.
		 */
		protected FolderAlreadyExist() {
			super(null , false);
		}
	}

	public static class FileAlreadyExist extends ESException {

		public FileAlreadyExist(String message, Exception cause) {
			super(message, cause, false);
		}
	}

	public static class LargeFileException extends ESException {

		protected LargeFileException() {
			super(null, false );
		}
	}

	public static class RequestPwdException extends ESException {

		/**
		 * The argument becomes the exception's message.
		 */
		public RequestPwdException(String password) {
			super(password, false );
		}
	}

}
