/*
 * Integer status codes 0 to 4 shared by the upload and create flows; SOURCE retention keeps the
 * annotation out of compiled code.
 */
package inform.main.filesystem.file;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 *  FileStatus - states of the file upload and create flows.
 *
 */
@Retention(RetentionPolicy.SOURCE)
public @interface FileStatus {
    int StateInactive = 0;
    int StateWaiting = 1;
    int StateOk = 2;
    int StateCancel = 3;
    int StateError = 4;
}
