/*
 * Maps user-given path strings that carry a scheme prefix onto device paths, checks whether those
 * paths can be written through java.io or through a persisted Storage Access Framework grant, and
 * builds Uris and intents for asking for such grants. verifyAndGetPathStatus runs a path through
 * getTranslatedPath, then the hasWriteAccess probe, then getPersistedPathWithPermission, which
 * turns each persisted tree Uri back into a path via getPathFromUri and the volume lookups.
 * createFolderTree reuses that persisted path and getTreeUri to walk and create DocumentFile
 * folders. Other helpers copy, delete and test plain files, and match a JSON file listing against
 * wanted names. The only state these methods share is the system's list of persisted Uri
 * permissions and a "storagePref" preferences file.
 */
package io.selvarex.commons;

import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.documentfile.provider.DocumentFile;

import com.ralrilin.elrarex.models.PathStatus;

import app.sync.LoggerKt;
import app.analytics.core.FailureEvents;
import app.logging2.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers for files and folders, including Storage Access Framework documents,
 * translation of user specified paths and lookup of storage volumes.
 */

public class FileUtils2 {
    /**
     * Tag for some log calls; several methods pass the same text as a literal instead.
     */
    private static final String LOG_TAG = "FileUtils";

    /////////////////Functions for TreeURI to path///////////////////////////////

    /**
     * Translates the path
     * Path are of following formats:-
     * internal://Android/
     * internal://
     * esper_internal://LocalFilesDir/
     * external://
     * forced_external://
     * esper_external://Esper/
     */
    public static String getTranslatedPath(Context context, String path) {
        // An unknown type, or a path with no "://", comes back unchanged because the result starts
        // as the input.
        String translatedPath = path;
        if (TextUtils.isEmpty(path)) return translatedPath;
        String[] pathType = path.split("://");
        String type = pathType.length > 0 ? pathType[0] : "";
        String updatedPath = pathType.length > 1 ? pathType[1] : "";
        // Looked up on every call, including for types that never use it.
        String removableStorageID = getRemovableStorageId(context);
        if (!TextUtils.isEmpty(type)) {
            switch (type) {
                case "internal":
                case "forced_internal":
                    translatedPath = "/storage/emulated/0" + File.separator + updatedPath;
                    break;
                case "external":
                case "forced_external":
                    // With no removable volume the path is left as given, prefix included.
                    if (!TextUtils.isEmpty(removableStorageID))
                        translatedPath = "/storage/" + removableStorageID + File.separator + updatedPath;
                    break;
                case "esper_external":
                    try {
                        translatedPath = getRemovableStorageCachePath(context) + File.separator + updatedPath;
                    } catch (IllegalArgumentException e) {
                        Logger.errorWithThrowable("FileUtils", "getTranslatedPath: error fetching removable path", e);
                    }
                    break;
                case "esper_internal":
                    // Resolves against the app-specific directory on shared external storage.
                    translatedPath = context.getExternalFilesDir(null).getAbsolutePath() + File.separator + updatedPath;
            }
        }

        if (path.startsWith("forced" + File.separator)) {
            translatedPath = path.replace("forced", "");
        }
        Logger.debug("FileUtils", "getTranslatedPath: userGiven path = " + path + " translated path = " + translatedPath);
        return translatedPath;
    }


    /**
     * Fetches Uri for given path
     */
    public static Uri getTreeUri(String path) {
        // Null comes back for empty input and for paths with fewer than three "/"-separated parts.
        if (TextUtils.isEmpty(path)) return null;
        Logger.debug(LOG_TAG, "getTreeUri: path = " + path);
        String primaryString = "primary";
        // The leading "/" makes element 0 empty: "/storage/emulated/0/Android/data" splits into
        // ["", "storage", "emulated", "0", "Android", "data"].
        String[] pathWithoutPrefix = path.split("/");
        if (pathWithoutPrefix.length < 3) return null;
        String[] folders = new String[pathWithoutPrefix.length];
        StringBuilder builder = new StringBuilder();
        // Element 2 is the volume; relative folders start at element 3, or at 4 on emulated
        // storage so the user number "0" is skipped.
        int index = 3;
        // Emulated storage is named "primary" in external storage document IDs.
        if ("emulated".equals(pathWithoutPrefix[2])) {
            index = 4;
            pathWithoutPrefix[2] = primaryString;
        }
        // Folders are joined with "%2F", the encoded "/", because the whole document ID must stay
        // one path segment; the example gives "Android%2Fdata".
        if (pathWithoutPrefix.length > index + 1) {
            builder.append(pathWithoutPrefix[index]);
            for (int i = index + 1; i < pathWithoutPrefix.length; i++) {
                builder.append("%2F").append(pathWithoutPrefix[i]);
            }
        } else if (pathWithoutPrefix.length == index + 1) {
            builder.append(pathWithoutPrefix[index]);
        }
        // Builds the document ID "volume:relative" with ":" encoded as "%3A", so the example gives
        // "primary%3AAndroid%2Fdata"; with no folders it is "primary%3A", the volume root. Only
        // slot 2 of folders is ever used.
        folders[2] = pathWithoutPrefix[2] + "%3A" + builder.toString();
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("content");
        uriBuilder.authority("com.android.externalstorage.documents");
        uriBuilder.encodedPath("/tree/" + folders[2]);
        return uriBuilder.build();
    }

    /**
     * Fetches ID for the input Uri
     */
    private static String getTreeVolumeId(Uri uri) {
        // A tree document ID "primary:Android/data" gives "primary"; an ID without ":" is returned
        // whole, and one made only of colons splits to an empty array and gives null.
        String[] split = DocumentsContract.getTreeDocumentId(uri).split(":");
        return split.length > 0 ? split[0] : null;
    }

    /**
     * Fetch storage volume path for given id.
     */
    private static String getVolumePath(String id, Context context) {
        // No volume lookup below API 21, so getPathFromUri falls back to the ID taken from the
        // Uri.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return null;
        // API 30 and above can use the public StorageVolume.getDirectory; older releases go
        // through reflection.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? getVolumePathForAndroid11AndAbove(id, context) : getVolumePathBeforeAndroid11(id, context);
    }

    /**
     * Finds the mount path of the volume whose UUID equals id, or of the primary volume when id is
     * "primary"; any exception is logged as a failure event and gives null.
     */
    private static String getVolumePathBeforeAndroid11(String id, Context context) {
        String path = null;
        try {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            // The volume list and getPath are reached by reflection, so a missing method throws
            // and lands in the catch below.
            Class<?> storageVolumeClass = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeListMethod = storageManager.getClass().getMethod("getVolumeList");
            Method getUuidMethod = storageVolumeClass.getMethod("getUuid");
            Method getPathMethod = storageVolumeClass.getMethod("getPath");
            Method isPrimaryMethod = storageVolumeClass.getMethod("isPrimary");
            Object result = getVolumeListMethod.invoke(storageManager);

            // getVolumeList returns an array, read through java.lang.reflect.Array so its element
            // type need not be known here.
            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolume = Array.get(result, i);
                String uuid = (String) getUuidMethod.invoke(storageVolume);
                boolean primary = (boolean) isPrimaryMethod.invoke(storageVolume);
                // The primary volume matches the id "primary"; any other volume matches by UUID,
                // and the first match ends the loop.
                if (primary && "primary".equals(id)) {
                    path = (String) getPathMethod.invoke(storageVolume);
                    break;
                }
                // Volumes without a UUID can only be matched through the primary rule above.
                if (uuid != null) {
                    if (uuid.equals(id)) {
                        path = (String) getPathMethod.invoke(storageVolume);
                        break;
                    }
                }
            }

            Logger.debug("FileUtils", "getVolumePathBeforeAndroid11: volumePath = " + path);
        } catch (Exception e) {
            // Any reflection or invocation error ends the lookup with null.
            LoggerKt.logFailureThrowable("Failed to fetch storage volume below Android 11", e, FailureEvents.systemAccessFailure(LOG_TAG, "COMMAND", "Storage"));
            return null;
        }
        return path;
    }

    /**
     * Fetch storage volume ID for path mentioned in the Uri
     */
    private static String getVolumeIdFromUri(Uri uri) {
        // Unlike getTreeVolumeId this reads the decoded Uri path: for ".../tree/XXXX-XXXX:Music"
        // the segments are ["tree", "XXXX-XXXX:Music"], giving "XXXX-XXXX".
        try {
//        considering valid Uri, so path segments will have size greater than 1
//        and 2nd index contains id
            String id = uri.getPathSegments().get(1);
            // Text before the first ":" is the volume ID; without ":" the whole segment is
            // returned.
            return id.contains(":") ? id.substring(0, id.indexOf(":")) : id;
        } catch (Exception ig) {
            // A Uri with fewer than two path segments throws here and gives null.
            return null;
        }
    }

    /**
     * Fetch path for given volume ID
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    private static String getVolumePathForAndroid11AndAbove(String id, Context context) {
        String volumePath = null;
        try {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            // Same matching rules as the reflective version, using the public list of volumes.
            List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
            Iterator<StorageVolume> iterator = storageVolumes.iterator();
            while (iterator.hasNext()) {
                StorageVolume storageVolume = iterator.next();
                if (storageVolume.isPrimary() && "primary".equals(id)) {
                    // getDirectory is null for a volume that is not mounted; the resulting
                    // exception is caught below and the result stays null.
                    volumePath = storageVolume.getDirectory().getPath();
                    break;
                }

                String uuid = storageVolume.getUuid();
                if (uuid != null) {
                    if (uuid.equals(id)) {
                        volumePath = storageVolume.getDirectory().getPath();
                        break;
                    }
                }
            }
            Logger.debug("FileUtils", "getVolumePathForAndroid11AndAbove: volumePath = " + volumePath);
        } catch (Exception e) {
            // The failure is logged and whatever volumePath holds, null unless a match was already
            // made, is returned.
            LoggerKt.logFailureThrowable("Failed to fetch storage volume Android 11 & above", e, FailureEvents.systemAccessFailure(LOG_TAG, "COMMAND", "Storage"));
        }
        return volumePath;
    }


    ////////------------Things Related to File------------/////////

    /**
     * Indicates if we have write access to a specified path without getting user confirmation
     */
    public synchronized static boolean hasWriteAccess(File directoryToBeChecked) {
        // Synchronized so concurrent checks don't race on the single probe file name used in each
        // directory.
        File file;
        boolean success = false;
        try {
            // The probe file has a fixed name inside the checked directory and is deleted again in
            // every branch that reaches it.
            file = new File(directoryToBeChecked, ".Acme_Empty_File" + ".txt");
            Logger.debug(LOG_TAG, "hasWriteAccess: file: " + file.toString());
            // If the directory exists
            if (directoryToBeChecked.exists()) {
                // A leftover probe is tested with canWrite instead of being recreated, then
                // removed.
                if (file.isFile()) {
                    success = file.canWrite();
                    boolean delete = file.delete();
                    Logger.debug(LOG_TAG, "hasWriteAccess: deleted existing file: " + delete);
                } else {
                    Logger.debug(LOG_TAG, "hasWriteAccess: create new file when dir exists: " + file.toString());
                    // createNewFile returns false if the file appeared meanwhile. The delete runs
                    // while building the log message, so it happens whatever the logger does with
                    // debug text.
                    success = file.createNewFile();
                    Logger.debug(LOG_TAG, "hasWriteAccess: : deleted dummy file: " + file.delete());
                }
            } else {
                // A missing directory is created with all parents first, and those directories
                // stay after the check; if mkdirs fails the result is false.
                if (directoryToBeChecked.mkdirs()) {
                    Logger.debug(LOG_TAG, "hasWriteAccess: create new file: " + file.toString());
                    success = file.createNewFile();
                    Logger.debug(LOG_TAG, "hasWriteAccess: : deleted dummy file: " + file.delete());
                } else {
                    Logger.debug(LOG_TAG, "hasWriteAccess: mkdir failed : " + file.toString());
                }
            }
        } catch (IOException ex) {
            // Only IOException is caught; a SecurityException from the file calls propagates to
            // the caller.
            Logger.error(LOG_TAG, "verifyPath :: create file failed " + ex.getMessage());
        }
        return success;
    }

    /**
     * Whether the app has all files access permission
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    public static boolean hasAllFilesAccess() {
        // The version test short-circuits, so below R the result is false without calling
        // isExternalStorageManager.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager();
    }

    /**
     * Create document file if not already created, if already created fetch the existing one.
     */
    public static DocumentFile findOrCreateDocument(DocumentFile folder, String fileName, String mimeType) {
        // findFile returns the first child with that display name; if createFile fails its null is
        // passed back.
        DocumentFile foundFile = folder.findFile(fileName);
        if (foundFile == null) {
            foundFile = folder.createFile(mimeType, fileName);
        }
        return foundFile;
    }

    /**
     * Returns null for any empty argument or when no persisted tree covers the folder; otherwise
     * the folders are made and the file is found or created in the deepest one.
     */
    public static DocumentFile createDocumentFile(Context context, String absolutePath, String filename, String mimeType) {
        if (TextUtils.isEmpty(absolutePath) || TextUtils.isEmpty(filename) || TextUtils.isEmpty(mimeType)) {
            Logger.debug(LOG_TAG, "createFile: invalid arguments provided");
            return null;
        }
        // The trailing separator lets createFolderTree strip a persisted path that also ends in
        // one; without it "/storage/emulated/0/Docs" would not lose the prefix
        // "/storage/emulated/0/Docs/" and every part would be created again under the granted
        // folder.
        if (!absolutePath.endsWith(File.separator)) {
            absolutePath = absolutePath + File.separator;
            Logger.debug(LOG_TAG, "createFile: new path after appending file separator: " + absolutePath);
        }
        DocumentFile documentFile = createFolderTree(context, absolutePath);
        if (documentFile != null) {
            documentFile = findOrCreateDocument(documentFile, filename, mimeType);
        }
        return documentFile;
    }

    /**
     * Returns an existing subdirectory whose name matches case-insensitively; a file of the same
     * name is not taken, and createDirectory may return null if creation fails.
     */
    private static DocumentFile createFolder(DocumentFile rootFile, String currentFolder) {
        Logger.debug(LOG_TAG, "createFolderTree: folderNames = " + currentFolder);
        // To check if folder already exists
        for (DocumentFile subFolder : rootFile.listFiles()) {
            String name = subFolder.getName();
            if (!TextUtils.isEmpty(name)) {
                Logger.debug(LOG_TAG, "createFolder iteration documentFile " + name);
                if (currentFolder.equalsIgnoreCase(name) && subFolder.isDirectory()) {
                    // the wanted subFolder is already there
                    Logger.debug(LOG_TAG, "createFolder : subfolder already created " + subFolder.getUri());
                    return subFolder;
                }
            }
        }
        // But if the folder doesn't exist, we create one
        Logger.debug(LOG_TAG, "createFolder: folder doesn't exist. Thus creating new folder " + currentFolder);
        return rootFile.createDirectory(currentFolder);
    }

    /**
     * Creates the folders of the given path below the persisted path that has permission.
     * The part of the path after the persisted path is split into sub folders, and each one is
     * looked up in the current folder and created only if it is not there yet.
     *
     * @return the document of the deepest folder, or null if the path has no tree Uri with permission
     */
    public static DocumentFile createFolderTree(Context context, String absolutePath) {
        Logger.debug(LOG_TAG, "createFolderTree: path = " + absolutePath);
        if (TextUtils.isEmpty(absolutePath)) return null;
        // Null when no read-write grant covers the path; getTreeUri then also returns null, since
        // it treats null as empty.
        String persistedPath = getPersistedPathWithPermission(context, absolutePath);

        Logger.debug(LOG_TAG, "createFolderTree: persistedPath = " + persistedPath);
        // The root is built from the granted folder, not the requested path, so only folders below
        // the grant are created.
        Uri treeUri = FileUtils2.getTreeUri(persistedPath);
        if (treeUri == null) {
            Logger.debug(LOG_TAG, "Unable to fetch tree Uri for path = " + persistedPath);
            return null;
        }
        // For "/storage/emulated/0/Docs/a/b/" and persisted "/storage/emulated/0/Docs/" this
        // leaves "a/b/", which splits into ["a", "b"]; replace removes every occurrence, not only
        // the prefix.
        absolutePath = absolutePath.replace(persistedPath, "");
        String[] neededSubFolders = absolutePath.split("/");

        // fromTreeUri gives null below API 21.
        DocumentFile rootFile = DocumentFile.fromTreeUri(context, treeUri);
        if (rootFile == null) return null;
        Logger.debug(LOG_TAG, "createFolderTree: rootFile exists with URI = " + rootFile.getUri());
        // To create folder tree, if already present skip
        for (String name : neededSubFolders) {
            // Empty pieces from leading or doubled slashes are skipped.
            if (TextUtils.isEmpty(name)) continue;
            // Each folder becomes the parent of the next, so the loop ends on the deepest folder.
            rootFile = createFolder(rootFile, name);
        }
        return rootFile;
    }

    /**
     * It will return true if a file is deleted
     */
    public static boolean deleteFile(File file) {
        // Null or a file that does not exist returns false after logging; a SecurityException on
        // delete also returns false.
        if (file == null) {
            Logger.error("FileUtils", "deleteFile: file is null!");
            return false;
        }
        boolean deleted = false;
        if (file.exists()) {
            try {
                deleted = file.delete();
            } catch (SecurityException e) {
                Logger.errorWithThrowable("FileUtils", "deleteFile: SecurityException occurred!", e);
            }
        } else {
            Logger.error("FileUtils", "deleteFile: file does not exist!");
        }
        return deleted;
    }

    /**
     * Delete files recursively from reverse order to delete inner files first and then delete empty folder.
     */
    public static void deleteFileRecursively(File dir) {
        FileUtils2.deleteFilesExcept(dir, null);
    }

    /**
     * Function is similar to {@link #deleteFileRecursively(File)}, however the difference is that, if a particular
     * file is of excludedExtension, then it is not deleted.
     *
     * @param dir               : directory or file.
     * @param excludedExtension : if provided, all files except with this extension will be deleted.
     */
    public static void deleteFilesExcept(File dir, Set<String> excludedExtension) {
        // The extension is the text after the last '.', so "a.tar.gz" gives "gz", compared
        // case-sensitively against the set.
        String extensionOfCurrentFile = FileUtils2.getFileExtension(dir);
        // A file is deleted when no exclusions are given, it has no extension, or its extension is
        // not in the set.
        if (dir.isFile() && (excludedExtension == null
                || TextUtils.isEmpty(extensionOfCurrentFile) || !excludedExtension.contains(extensionOfCurrentFile))) {
            dir.delete();
            Logger.debug("FileUtils", "deleteFileRecursively: " + (!dir.exists() ? "success" : "failure") + " for file: " + dir);
            return;
        }

        // An excluded file falls through to here; listFiles on a file returns null, so it returns
        // below without being deleted.
        File[] files = dir.listFiles();
        if (files == null) {
            Logger.debug("FileUtils", "deleteFileRecursively: null children for " + dir);
            return;
        }

        // Children go first so each directory is empty when deleted; a directory still holding an
        // excluded file fails to delete and is logged as a failure.
        for (File file : files) {
            deleteFilesExcept(file, excludedExtension);
        }
        boolean success = dir.delete();
        Logger.debug("FileUtils", "deleteFileRecursively: " + (success ? "success" : "failure") + " for dir: " + dir);
    }

    /**
     * Returns true if given directory path is present in device.
     *
     * @param directoryPath : absolute path of the directory in the device.
     * @return : true if the directory is present in device, otherwise false.
     */
    public static boolean doesDirectoryExist(String directoryPath) {
        // A null path makes the File constructor throw NullPointerException, which is not caught.
        File file = new File(directoryPath);
        boolean status = false;
        try {
            // A SecurityException while checking counts as not present.
            if (file.exists() && file.isDirectory()) {
                status = true;
            }
        } catch (SecurityException exception) {
            Logger.error("FileUtils", "doesDirectoryExists: Exception occurred while checking directory " +
                    file.getAbsolutePath() + " exists or not");
        }
        return status;
    }

    public static boolean doesFileExist(String filePath) {
        File file = new File(filePath);
        boolean status = false;

        try {
            // True only for an existing regular file; a directory at that path gives false.
            if (file.exists() && file.isFile()) {
                status = true;
            }
        } catch (SecurityException exception) {
            Logger.error("FileUtils", "doesFileExists: Exception occurred while checking File " +
                    file.getName() + " exists or not");
        }

        return status;
    }

    public static String joinPath(String directory, String fileName) {
        // "dir/" and "dir" with "a" both give "dir/a".
        return directory.endsWith(File.separator) ? directory + fileName : directory + File.separator + fileName;
    }

    /**
     * Processes the JSON array returned by list file API and attempts to match them to the name of file to be downloaded
     *
     * @param contentManagementFilesJSONArray : The JSON Array for which the Name field needs to be parsed
     * @param fileDownloadsMap                : The files that need to be downloaded and the paths to which they must be copied
     *                                        Key :  file name , Value :  path to copy the file
     * @param requestUrl                      : base url to which the file id is appended.
     * @return the matched files, or null if none matched or the input could not be parsed
     */
    public static com.ralrilin.elrarex.models.device_template.blueprint.File[] processFileNames(JSONArray contentManagementFilesJSONArray,
                                                                                                    HashMap<String, String> fileDownloadsMap, String requestUrl) {
        // Empty map, null or empty array, or empty URL all return null before any parsing.
        if (fileDownloadsMap.size() == 0) {
            Logger.error("FileUtils", "processFileNames: fileDownloadsMap empty");
            return null;
        }
        if (contentManagementFilesJSONArray == null) {
            Logger.error("FileUtils", "processFileNames: contentManagementFilesJSONArray is null");
            return null;
        } else if (contentManagementFilesJSONArray.length() == 0) {
            Logger.error("FileUtils", "processFileNames: contentManagementFilesJSONArray is an empty array");
            return null;
        } else if (requestUrl == null || TextUtils.isEmpty(requestUrl)) {
            Logger.error("FileUtils", "processFileNames: requestUrl is empty");
            return null;
        }
        List<com.ralrilin.elrarex.models.device_template.blueprint.File> files = new ArrayList<>();
        for (int index = 0; index < contentManagementFilesJSONArray.length(); index++) {

            // Matched names are removed from the caller's map, so the scan stops once every wanted
            // file has been found and the map holds only the unmatched names afterwards.
            if (fileDownloadsMap.size() < 1) {
                break;
            }
            String fileName = null;
            String fileUrl = null;
            String id = null;
            String hash = null;
            String kind = null;
            try {
                JSONObject fileJSON = contentManagementFilesJSONArray.getJSONObject(index);
                // getString throws when a key is missing, and then the whole call returns null,
                // discarding matches already collected.
                fileName = fileJSON.getString("name");
                fileUrl = fileJSON.getString("download_url");
                id = fileJSON.getString("id");
                hash = fileJSON.getString("hash");
                kind = fileJSON.getString("kind");
            } catch (Exception e) {
                Logger.error("FileUtils", "processFileNames: failed to parse JSON: " + e.toString());
                return null;
            }
            // Names match exactly and case-sensitively; because a matched entry is removed, a
            // later item with the same name is ignored.
            for (Map.Entry<String, String> entry : fileDownloadsMap.entrySet()) {
                if (fileName.equals(entry.getKey())) {
                    String destinationPath = fileDownloadsMap.get(entry.getKey());

                    // The second URL is requestUrl + id + "/", so ".../files/" with id "42" gives
                    // ".../files/42/".
                    files.add(new com.ralrilin.elrarex.models.device_template.blueprint.File(id, fileName, hash, kind, fileUrl,
                            requestUrl + id + "/", destinationPath, "external",
                            false));
                    // The loop breaks right after removing, so the entry-set iterator is never
                    // advanced after the map changes.
                    fileDownloadsMap.remove(entry.getKey());
                    break;
                }

            }
        }
        // No matches give null rather than an empty array.
        return files.size() >= 1 ? files.toArray(new com.ralrilin.elrarex.models.device_template.blueprint.File[files.size()]) : null;
    }

    public static String getFileExtension(File file) {
        if (file == null) return "";
        String fileExtension = "";
        if (!TextUtils.isEmpty(file.getName())) {
            // No dot gives "", ".hidden" gives "hidden", and "name." gives "".
            int fileExtensionStartIndex = file.getName().lastIndexOf('.');
            if (fileExtensionStartIndex >= 0) {
                fileExtension = file.getName().substring(fileExtensionStartIndex + 1);
            }
        }
        return fileExtension;
    }

    /**
     * Returns the cache dir on removable storage, if there is one available
     *
     * @param context : context.
     * @return : removable storage cache path.
     */
    public static String getRemovableStorageCachePath(Context context) {
        String path = "";
        // Returns "" on API 21 and below as well.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
            return path;
        // One entry per shared storage volume; an entry is null when its volume is not available.
        File[] paths = context.getExternalCacheDirs();
        for (File file : paths) {
            try {
                if (file == null) continue;
                // The loop does not stop at a match, so the last removable volume wins; a path on
                // no storage device makes isExternalStorageRemovable throw
                // IllegalArgumentException, which is logged and skipped.
                if (Environment.isExternalStorageRemovable(file)) {
                    path = file.getAbsolutePath();
                }
            } catch (IllegalArgumentException | NullPointerException e) {
                LoggerKt.logFailureThrowable("getRemovableStorageCachePath::error: ", e, FailureEvents.systemAccessFailure("FileUtils", "Storage", "FileUtils"));
            }
        }
        return path;
    }

    /**
     * Returns the removable storage ID if available.
     *
     * @param context : context.
     */
    public static String getRemovableStorageId(Context context) {
        String removableID;
        try {
            String storage = getRemovableStorageCachePath(context);
            if (TextUtils.isEmpty(storage)) {
                Logger.debug("FileUtils", "getRemovableStorageID: unable to find removable storage");
                return null;
            }
            // "/storage/XXXX-XXXX/Android/data/pkg/cache" splits into ["", "storage", "XXXX-XXXX",
            // ...], so element 2 is the volume ID used in getTranslatedPath; a shorter path throws
            // and gives null.
            String[] sdCard = storage.split("/");
            removableID = sdCard[2];
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger.errorWithThrowable("FileUtils", "getRemovableStorageID: unable to fetch ID", e);
            removableID = null;
        }
        return removableID;
    }


    ////////////-------------Reported Path------------///////////////

    public static PathStatus verifyAndGetPathStatus(Context context, String absolutePath, String pathSpecified) {
        // The exact value "internal" is checked first against the app's private files directory
        // and returns a status with that directory when it is writable.
        if ("internal".equals(pathSpecified) && hasWriteAccess(new File(context.getFilesDir().getAbsolutePath()))) {
            Logger.debug("FileUtils", "verifyAndGetPathStatus: Acme Internal path accessible");
            return new PathStatus(true, context.getFilesDir().getAbsolutePath(), "Given path is available with Files API", false);
        }

        if (TextUtils.isEmpty(absolutePath))
            return null;

        String userGivenPath = absolutePath;
        // Checks go on the translated path; userGivenPath keeps the original text for the "forced"
        // test below.
        absolutePath = FileUtils2.getTranslatedPath(context, absolutePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            File target = new File(absolutePath).getAbsoluteFile();
            // The probe creates missing directories, so checking a path can create it.
            if (FileUtils2.hasWriteAccess(target)) {
                Logger.debug("FileUtils", "The given path " + absolutePath + " can be accessed by Files API");
                return new PathStatus(true, target.getAbsolutePath(), "Given path is available wit Files API", false);
            } else {
                Logger.debug("FileUtils", "The given path " + absolutePath + " can not be accessed by Files API");
                // The trailing separator is dropped so the returned path has none;
                // getPersistedPathWithPermission adds its own.
                if (absolutePath.endsWith(File.separator))
                    absolutePath = absolutePath.substring(0, absolutePath.length() - 1);

                // A persisted read-write grant covering the path gives a status with the last
                // argument true.
                if (!TextUtils.isEmpty(FileUtils2.getPersistedPathWithPermission(context, absolutePath))) {
                    Logger.debug("FileUtils", "verifyAndGetPathStatus: path has permission");
                    return new PathStatus(true, absolutePath, "Path is accessible with SAF", true);
                } else if (userGivenPath.startsWith("forced")) {
                    // Only when the original text starts with "forced" and all files access is
                    // missing; if it is already granted, control falls through to the suggestions.
                    if (!FileUtils2.hasAllFilesAccess()) {
                        Logger.debug("FileUtils", "verifyAndGetPathStatus: path doesn't have permission, but we ask for it");
                        return new PathStatus(false, absolutePath, "Path is accessible with SAF or All Files permission only if Acme Agent isn't LauncherLess", true);
                    }
                }
            }
        }

        // Also reached below API 21, where no access checks run.
        String availableFilePath = FileUtils2.getAvailablePath(context);
        if (!TextUtils.isEmpty(availableFilePath)) {
            // The suggestion status carries an empty path and lists the available location in its
            // message.
            return new PathStatus(false, "", "Your specified path is not available. We suggest you to use these paths " + availableFilePath, false);
        }

        // Null when neither saved paths nor any fallback directory is writable.
        return null;
    }

    private static String getAvailablePath(Context context) {
        String filePath;
        // Saved preference keys take priority, returned as one space-separated string.
        filePath = getStoragePrefPaths(context);
        if (!TextUtils.isEmpty(filePath)) {
            return filePath;
        }

        // Otherwise the public Downloads folder, then the app's external files dir, each probed
        // with hasWriteAccess, which may create them.
        File file = new File(String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)));
        if (FileUtils2.hasWriteAccess(file)) {
            filePath = file.getAbsolutePath();
        } else {
            File externalFileDir = new File(String.valueOf(context.getExternalFilesDir(null)));
            if (FileUtils2.hasWriteAccess(externalFileDir)) {
                filePath = externalFileDir.getAbsolutePath();
            } else {
                filePath = null;
                Logger.debug(LOG_TAG, "getAvailablePath: all path creation failed!!");
            }
        }

        return filePath;
    }

    private static String getTreePath(Uri treeUri) {
        // "primary:Android/data" gives "Android/data"; "primary:" splits to ["primary"] because
        // trailing empty strings are dropped, so File.separator is returned.
        String[] split = DocumentsContract.getTreeDocumentId(treeUri).split(":");
        int index = 1;
        return split.length >= index + 1 && split[index] != null ? split[index] : File.separator;
    }

    //---------------- Get Path from Uri -----------------------

    public static String getPathFromUri(Uri uri, Context context) {
        if (uri == null) return null;
        // getTreeDocumentId throws IllegalArgumentException for a Uri that is not a tree Uri; it
        // is not caught here.
        String volumeId = getTreeVolumeId(uri);
        String volumePath = getVolumePath(volumeId, context);
        // With no mounted match the volume ID from the Uri is used instead, so the result starts
        // with that ID rather than a mount path, e.g. "XXXX-XXXX/Music".
        if (volumePath == null) {
            volumePath = getVolumeIdFromUri(uri);
        }
        if (volumePath == null) return null;
        // Trailing separators are trimmed on both parts so exactly one joins them.
        if (volumePath.endsWith(File.separator)) {
            volumePath = volumePath.substring(0, volumePath.length() - 1);
        }
        String treePath = getTreePath(uri);
        if (treePath.endsWith(File.separator)) {
            treePath = treePath.substring(0, treePath.length() - 1);
        }
        String output;
        // Volume "/storage/emulated/0" with tree path "Android/data" gives
        // "/storage/emulated/0/Android/data"; a root tree path "/" trims to "" and gives the
        // volume path alone.
        if (treePath.length() > 0) {
            if (treePath.startsWith(File.separator)) {
                output = volumePath + treePath;
            } else {
                output = volumePath + File.separator + treePath;
            }
        } else {
            output = volumePath;
        }
        return output;
    }

    public static boolean copyFileWithOverwrite(final String sourcePath,
                                                final String destPath, boolean allowOverwrite) {
        Logger.debug(LOG_TAG, "copyFile: " + sourcePath + " --> " + destPath);
        File destFile = new File(destPath);
        // An existing destination stops the copy and returns false unless overwriting is allowed.
        if (destFile.exists() && !allowOverwrite) {
            Logger.debug(LOG_TAG, "copyFile: destFile already exists: " + destPath);
            return false;
        }
        boolean success = false;
        // Resources open in order, so a missing source throws FileNotFoundException before the
        // destination is opened or truncated; it is caught below as an IOException.
        try (FileInputStream is = new FileInputStream(sourcePath);
             FileOutputStream os = new FileOutputStream(destPath)) {
            StreamUtils.copyStream(is, os);
            // Explicit closes make a close failure surface here and skip success; the later
            // automatic close of already closed streams has no effect.
            is.close();
            os.close();
            success = true;
        } catch (IOException e) {
            Logger.debugWithThrowable(LOG_TAG, "copyFile", e);
        }
        return success;
    }

    /**
     * This method copies the contents of source to destination file.
     *
     * @param srcFile source file, cannot be null.
     * @param dstFile destination file, cannot be null.
     * @return the path of the destination file upon successful completion of
     * copy operation, or {@code null} if one of the provided arguments is null
     * or if the source file does not exist or an exception has occurred in the
     * copy operation.
     */
    public static String copyFileStreams(File srcFile, File dstFile) {
        // Null arguments or a missing source return null before any stream is opened.
        if (srcFile == null || dstFile == null) {
            Logger.error(LOG_TAG, "copyFile: source or destination file is null! | " +
                    "[ sourceFile: " + srcFile + ", destinationFile: " + dstFile + " ]");
            return null;
        }
        if (!srcFile.exists()) {
            Logger.error(LOG_TAG, "copyFile: source file does not exist!");
            return null;
        }

        FileInputStream in = null;
        FileOutputStream out = null;
        String dstFilePath = null;
        try {
            in = openInputStream(srcFile);
            out = openOutputStream(dstFile);
            // Copies in 1 KB chunks until read returns -1 at end of file.
            byte[] b = new byte[1024];
            int read;
            while ((read = in.read(b)) > 0) {
                out.write(b, 0, read);
            }
            // Set only after the loop finishes, so any read or write error leaves null; an error
            // while closing is only logged and the path is still returned.
            dstFilePath = dstFile.getAbsolutePath();
        } catch (IOException e) {
            Logger.errorWithThrowable(LOG_TAG, "copyFile: IOException occurred!", e);
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                Logger.errorWithThrowable(LOG_TAG, "copyFile: error closing streams!", e);
            }
        }
        return dstFilePath;
    }

    public static FileInputStream openInputStream(File file) throws FileNotFoundException {
        // Thin wrapper that throws FileNotFoundException for a missing or unreadable file.
        return new FileInputStream(file);
    }

    public static FileOutputStream openOutputStream(File file) throws FileNotFoundException {
        // Creates the file if missing and truncates an existing one.
        return new FileOutputStream(file);
    }

    public static String getLocalFilesCopyFolder(Context context) {
        // Only builds the path string under the app's private files dir; the folder is not created
        // here.
        return context.getFilesDir().getAbsolutePath() + File.separator + "LocalFilesCopyFolder";
    }

    /**
     * This function is used to provide path with permission with reference to paths given.
     */
    public static String getPersistedPathWithPermission(Context context, String absolutePath) {
        Logger.debug(LOG_TAG, "getPersistedPathWithPermission : path to check = " + absolutePath);
        // Returns the first persisted grant, with a trailing separator, whose path lies within the
        // given path and allows both read and write; null if none does.
        if (TextUtils.isEmpty(absolutePath)) return null;
        String path = absolutePath;
        // Separators on both sides keep a grant on "/a/Doc" from matching "/a/Docs": "/a/Docs/"
        // does not contain "/a/Doc/".
        if (!absolutePath.endsWith(File.separator))
            path = path + File.separator;
        List<UriPermission> uriPermissionList = context.getContentResolver().getPersistedUriPermissions();
        Logger.debug(LOG_TAG, "getPersistedPathWithPermission : uriPermissionList size = " + uriPermissionList.size());
        String persistedPathWithPermission;
        for (UriPermission permission : uriPermissionList) {
            Uri uri = permission.getUri();
            Logger.debug(LOG_TAG, "getPersistedPathWithPermission: URI with permission = " + uri);
            // Every granted Uri is turned back into a file path; Uris that give no path are
            // skipped.
            persistedPathWithPermission = FileUtils2.getPathFromUri(uri, context);
            if (TextUtils.isEmpty(persistedPathWithPermission)) continue;
            if (!persistedPathWithPermission.endsWith(File.separator))
                persistedPathWithPermission = persistedPathWithPermission + File.separator;
            Logger.debug(LOG_TAG, "getPersistedPathWithPermission : persisted path with permission= " + persistedPathWithPermission);
            // A substring test, and grants are taken in list order, so the first covering grant
            // wins even when a deeper one also matches.
            if (path.contains(persistedPathWithPermission) && permission.isWritePermission() && permission.isReadPermission()) {
                return persistedPathWithPermission;
            }
        }
        return null;
    }

    public static void saveUri(Context context, String pathKey, String treeUri) {
        Logger.debug(LOG_TAG, "saveURI for path = " + pathKey + " URI = " + treeUri);
        // Uses the same "storagePref" file whose keys getStoragePrefPaths offers as suggested
        // paths.
        PrefsHelper.getPreferences(context, "storagePref",
                Context.MODE_PRIVATE).edit().putString(pathKey, treeUri);
    }

    private static String getStoragePrefPaths(Context context) {
        StringBuilder paths = new StringBuilder();
        // Only keys are read; values are ignored.
        Set<String> prefPaths = PrefsHelper.getPreferences(context, "storagePref",
                Context.MODE_PRIVATE).getAll().keySet();
        for (String path : prefPaths) {
            // Each key is followed by a space, so the text ends with one; no saved keys give "",
            // which makes getAvailablePath probe directories instead.
            paths.append(path).append(" ");
        }
        return paths.toString();
    }

    public static Intent getManageAllFilesIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The settings screen for one app needs a "package:<name>" data Uri.
        intent.setData(Uri.parse(String.format("package:%s",
                context.getApplicationContext().getPackageName())));
        return intent;
    }

    /**
     * This function returns intent to give access to file given through SAF
     */
    public static Intent getStoragePermissionIntent(Context context, String absolutePath) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

        // If running on Android 8.0 (Oreo) or higher,
        // use EXTRA_INITIAL_URI to launch picker to a specific path. Otherwise, won't do anything
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !TextUtils.isEmpty(absolutePath)) {
            Uri initialUri;
            // The picker's start location is built from the path with getTreeUri, so the same path
            // rules and null cases apply.
            initialUri = getTreeUri(absolutePath);
            if (initialUri != null)
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentFile.fromTreeUri(context, initialUri).getUri());
            else {
                Logger.debug(LOG_TAG, "getStoragePermissionIntent: TreeUri null for path = " + absolutePath);
            }
        }

        //Show All Files Tab as well
        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
        // Read and write grants plus the persistable and prefix flags let a chosen tree be
        // persisted and cover everything below it.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);

        return intent;
    }
}
