/*
 * Lists the kinds of file source; fromOrdinal maps a stored ordinal back and returns null for one
 * out of range.
 */
package app.file;

public enum  FileKind {

    UNKNOWN,

    FILE,

    SMB,

    CUSTOM,

    ROOT,

    OTG,

    BUCKET_IMAGE,

    BUCKET_VIDEO;


    public static FileKind fromOrdinal(int ordinal){
        for(FileKind e: values()){
            if (e.ordinal()==ordinal) return e;
        }
        return null;
    }


}
