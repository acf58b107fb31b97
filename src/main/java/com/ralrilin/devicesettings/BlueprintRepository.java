/*
 * Keeps one process-wide instance that reads and writes blueprint fields through the field dao and
 * compares them with the backup dao. Both daos come from the same ElraRexDatabase. Write methods
 * pass records straight to the dao. Lookups by name fetch a BlueprintField and hand it to
 * BlueprintUtility for typed conversion. The fixed names "id", "name" and "revision_id" hold the
 * blueprint's identity, and hasFieldChanged is the one method that reads both daos.
 */
package com.ralrilin.devicesettings;

import android.content.Context;
import android.text.TextUtils;

import com.ralrilin.blueprint.dao.BackupBlueprintFieldDao;
import com.ralrilin.blueprint.dao.BlueprintFieldDao;
import com.ralrilin.provisioning3.BlueprintUtility;
import com.ralrilin.elrarex.database.ElraRexDatabase;
import com.ralrilin.elrarex.models.device_template.BackupBlueprintField;
import com.ralrilin.elrarex.models.device_template.BlueprintField;

import app.logging2.Logger;

import java.util.List;

/**
 * Wrapper around the blueprint field dao. Converts the stored string values
 * of blueprint fields into typed values.
 */
public class BlueprintRepository {

    /**
     * Created on the first getInstance call. The Context given then decides which database both
     * daos come from, and Contexts passed on later calls are ignored.
     */
    private static BlueprintRepository instance;
    /**
     * Guards only the creation of instance, so two threads racing through the first null check
     * still build one repository.
     */
    private static final Object lock = new Object();

    private final BlueprintFieldDao dao;
    private final BackupBlueprintFieldDao backupDao;

    private BlueprintRepository(Context context) {
        context.getApplicationContext();
        dao = ElraRexDatabase.getInstance(context).blueprintFieldDao();
        backupDao = ElraRexDatabase.getInstance(context).backupBlueprintDao();
    }

    /**
     * Checks instance outside the lock so later calls skip locking, then checks again inside
     * because another thread may have created it while this one waited.
     */
    public static BlueprintRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new BlueprintRepository(context);
                }
            }
        }

        return instance;
    }

    /**
     * A null list is dropped without touching the dao; a non-null list, even an empty one, goes to
     * updateRecords.
     */
    void addFields(List<BlueprintField> fields) {
        Logger.debug("BlueprintRepository", "addBlueprintFields: blueprintFields = " + fields);
        if (fields != null) {
            dao.updateRecords(fields);
        }
    }

    public void addOrUpdateField(BlueprintField field) {
        Logger.debug("BlueprintRepository", "addOrUpdateBlueprintField: blueprintField = " + field);
        dao.upsert(field);
    }

    /**
     * True when the field's stored value differs from the one in the backup of the blueprint
     * applied before (BlueprintBackup), including when only one of the two exists.
     */
    public boolean hasFieldChanged(String fieldName) {
        BlueprintField field = dao.getField(fieldName);
        BackupBlueprintField backup = backupDao.getBackupField(fieldName);
        // Two missing rows compare null with null and give false, as do two rows that both hold
        // null values; a field holding "a" with no backup row compares "a" with null and gives
        // true.
        return !TextUtils.equals(field != null ? field.getValue() : null, backup != null ? backup.getValue() : null);
    }

    public void clearAllFields() {
        dao.clearFields();
    }

    public void clearField(String fieldName) {
        Logger.debug("BlueprintRepository", "clearBlueprintField: name of field " + fieldName);
        dao.deleteField(fieldName);
    }

    public List<BlueprintField> getAllFields() {
        return dao.getAllFields();
    }

    public List<BlueprintField> getAllFieldsForProcessor(String key) {
        Logger.debug("BlueprintRepository", "getAllFieldsForProcessor: processor = " + key);
        return dao.getFieldsByKey(key);
    }

    /**
     * Passes the section string to the dao's name lookup, so the result is whatever
     * getFieldsByName matches for it.
     */
    List<BlueprintField> getAllFieldsForSection(String section) {
        Logger.debug("BlueprintRepository", "getAllFieldsForSection: section = " + section);
        return dao.getFieldsByName(section);
    }

    public String getId() {
        return dao.getFieldValue("id");
    }

    public String getName() {
        return dao.getFieldValue("name");
    }

    public String getRevisionId() {
      return dao.getFieldValue("revision_id");
    }

    public Boolean getBooleanValue(BlueprintField field) {
        Logger.debug("BlueprintRepository", "getBoolean: field = " + field);
        return BlueprintUtility.getBoolean(field);
    }

    public Boolean getBooleanByName(String fieldName) {
        Logger.debug("BlueprintRepository", "getBoolean: name = " + fieldName);
        // A missing field reaches BlueprintUtility.getBoolean as null, and that method decides the
        // result for that case.
        return getBooleanValue(dao.getField(fieldName));
    }

    public BlueprintField getField(String fieldName) {
        Logger.debug("BlueprintRepository", "getField: name = " + fieldName);
        return dao.getField(fieldName);
    }

    public List<String> getFieldNames() {
        return dao.getFieldNames();
    }

    public Integer getIntValue(BlueprintField field) {
        Logger.debug("BlueprintRepository", "getInt: field = " + field);
        return BlueprintUtility.getInt(field);
    }

    public Integer getIntByName(String fieldName) {
        Logger.debug("BlueprintRepository", "getInt: name = " + fieldName);
        return getIntValue(dao.getField(fieldName));
    }

    public <T> List<T> getListValue(BlueprintField field) {
        Logger.debug("BlueprintRepository", "getList: field = " + field);
        return BlueprintUtility.getList(field);
    }

    public <T> List<T> getListByName(String fieldName) {
        Logger.debug("BlueprintRepository", "getList: name = " + fieldName);
        return getListValue(dao.getField(fieldName));
    }

    // Resolves the field's declared class and deserializes its value into it
    public <T> T getObjectValue(BlueprintField field) {
        Logger.debug("BlueprintRepository", "getObject: field = " + field);
        T object = null;
        if (field == null) {
            return object;
        }
        // The cast is unchecked: if the stored class does not fit T, nothing fails here, and a
        // ClassCastException appears only where the caller uses the result as T.
        Class<T> containedClass = (Class<T>) BlueprintUtility.getClassFromName(field.getClazz());
        // A class name that cannot be resolved leaves the result null, so callers cannot tell it
        // apart from a missing field.
        if (containedClass != null) {
            object = BlueprintUtility.getObject(field, containedClass);
        }
        return object;
    }

    public <T> T getObjectByName(String fieldName) {
        Logger.debug("BlueprintRepository", "getObject: name = " + fieldName);
        return getObjectValue(dao.getField(fieldName));
    }

    public String getStringValue(String fieldName) {
        Logger.debug("BlueprintRepository", "getString: name = " + fieldName);
        BlueprintField field = dao.getField(fieldName);
        // Returns the raw stored string with no conversion; null means no row exists for that
        // name.
        return field != null ? field.getValue() : null;
    }

    boolean hasRevision() {
      // Reads the same "revision_id" value as getRevisionId; both null and the empty string count
      // as no revision.
      return !TextUtils.isEmpty(dao.getFieldValue("revision_id"));
    }

    public boolean isLocked(String fieldName) {
        Logger.debug("BlueprintRepository", "isLocked: fieldName = " + fieldName);
        // True only for a count of exactly 1; no row and duplicate rows both give false.
        return dao.countField(fieldName) == 1;
    }

    public void deleteAll(){
        dao.deleteAll();
    }
}
