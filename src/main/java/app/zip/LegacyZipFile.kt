package app.zip

import java.io.File
import java.util.zip.ZipFile

/**
 * The platform's own zip reader, used below Android 8 where commons-compress's ZipFile is not.
 */
class LegacyZipFile(file: File) : ZipFile(file)
