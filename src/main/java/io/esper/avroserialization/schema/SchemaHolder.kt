/*
 * Keeps a mutable tree that describes an Avro schema, merges further observed shapes into it, and
 * turns it both into an Avro Schema and into GenericData.Record values. updateWith merges a holder
 * of the same name: a differing type turns the node into a union, while a matching type merges
 * enum symbols, record fields, array items, map values or union members recursively.
 * getRecordSchema walks the fields through SchemaBuilder, wrapping primitive, array and nested
 * record fields in a union with null, and array elements are always built as a union ending in
 * null. getGenericDataRecord converts an object via toMap and then looks for the array and record
 * branches inside those unions, so it expects union-wrapped fields like those getRecordSchema
 * produces. Holders compare and hash by name only, and the contains checks used while merging rely
 * on that.
 */
package io.esper.avroserialization.schema

import app.sync.PairConsumer
import app.sync.toBoolean
import app.sync.toByteArray
import app.sync.toDouble
import app.sync.toFloat
import app.sync.toInt
import app.sync.toLong
import org.apache.avro.Schema
import org.apache.avro.SchemaBuilder
import org.apache.avro.generic.GenericData

/**
 * One node of the tree: type holds an Avro type name as a string, field is used by records,
 * symbols by enums, item by arrays, values by maps and union by unions. Merging adopts the other
 * holder's lists and nested holders by reference rather than copying them.
 */
data class SchemaHolder(
    var type: String? = null,
    var namespace: String? = null,
    var name: String? = null,
    var field: MutableList<SchemaHolder> = mutableListOf(),
    var symbols: MutableList<String>? = null,
    var item: SchemaHolder? = null,
    var values: MutableList<SchemaHolder>? = null,
    var union: MutableList<SchemaHolder> = mutableListOf()
) {

    /**
     * Gives new field, union, symbols and values lists so later additions to the copy do not touch
     * this node's lists, but the nested holders and item are the same objects. handleUnionCreation
     * uses it to snapshot the node before updateWith switches its type to "union".
     */
    private fun cloneHolder(): SchemaHolder {
        val holder = SchemaHolder(
            type = type,
            namespace = namespace,
            name = name
        ).also {
            it.field.addAll(field)
            it.union.addAll(union)
        }
        this.symbols?.let { symbols ->
            val thisSymbols = mutableListOf<String>().also { thisSymbols ->
                holder.symbols = thisSymbols
            }
            thisSymbols.addAll(symbols)
        }
        this.item?.let { item ->
            holder.item = item
        }
        this.values?.let { items ->
            val values = mutableListOf<SchemaHolder>().also { values ->
                holder.values = values
            }
            values.addAll(items)
        }
        return holder
    }

    /**
     * Yields the receiver's simple class name, falling back to the list's class name and then to
     * "". The result is passed to handleUnionField as the field name, which is only read when the
     * given schema is not itself a union.
     */
    private fun Any.getItemName(values: List<*>? = null) =
        (javaClass.simpleName ?: values?.javaClass?.simpleName) ?: ""

    /**
     * Builds the element type of an array. With no item it is plain null; otherwise it is a union
     * that always ends with null, e.g. an "int" item gives a union of int and null.
     */
    private fun <T> handleArraySchema(itemBuilder: SchemaBuilder.ArrayBuilder<T>): T {
        val itemVal = item ?: return itemBuilder.items().nullType()
        var unionBuilder = itemBuilder.items().unionOf()

        // A union item contributes each of its members, a nested array recurses, a record is built
        // inline with its namespace when one is set, and anything else goes through the primitive
        // mapping.
        when (itemVal.type) {
            "union" -> unionBuilder = itemVal.handleUnionItems(unionBuilder)
            "array" -> {
                itemVal.handleArraySchema(unionBuilder.array()).also {
                    unionBuilder = it.and()
                }
            }
            "record" -> {
                itemVal.handleSchemas(
                    itemVal.namespace?.let {
                        unionBuilder.record(itemVal.name).namespace(it).fields()
                    } ?: unionBuilder.record(itemVal.name).fields()
                ).endRecord().also {
                    unionBuilder = it.and()
                }
            }
            else -> handlePrimaryUnionTypes(unionBuilder, itemVal.type)?.and()?.also {
                unionBuilder = it
            }
        }
        return unionBuilder.nullType().endUnion()
    }

    /**
     * Returns whether the other holder brought symbols. Example: ["A","B"] merged with ["B","C"]
     * becomes ["A","B","C"]. It returns true whenever the other list is non-empty, even when every
     * symbol was already present.
     */
    private fun handleEnumUpdation(newSchemaHolder: SchemaHolder): Boolean {
        // With no symbols yet, the other holder's list object is adopted, so later additions are
        // visible through both holders.
        if (symbols == null) {
            symbols = newSchemaHolder.symbols
            return newSchemaHolder.symbols != null
        } else {
            newSchemaHolder.symbols?.let {
                if (it.isNotEmpty()) {
                    it.filterNot { symbol ->
                        symbols?.contains(symbol) ?: false
                    }.also { newItems ->
                        symbols?.addAll(newItems)
                    }
                    return true
                }
            }
        }
        return false
    }

    /**
     * Merges record fields. Example: fields [id, name] with new [name, age] merge "name"
     * recursively and append "age", returning true.
     */
    private fun handleFieldUpdation(newSchemaHolder: SchemaHolder): Boolean {
        if (field.isEmpty()) {
            field.addAll(newSchemaHolder.field)
            return newSchemaHolder.field.isNotEmpty()
        } else if (newSchemaHolder.field.isNotEmpty()) {
            var updated = false
            // The infix or evaluates both sides, so updateWith always runs on every matching pair.
            // Inside the lambda, updated is still false, so the result comes only from any().
            updated = field.filter { newSchemaHolder.field.contains(it) }
                .map { thisHolder ->
                    newSchemaHolder.field.firstOrNull { newHolder ->
                        thisHolder == newHolder
                    }?.let { newHolder ->
                        updated or thisHolder.updateWith(newHolder)
                    }
                }.any { it == true }
            // contains uses equals, so a field counts as already present when its name matches,
            // whatever its type.
            val newItems = newSchemaHolder.field.filterNot { field.contains(it) }
            newItems.forEach {
               field.add(it)
            }
            updated = updated or newItems.isNotEmpty()
            return updated
        }
        return false
    }

    /**
     * Merges the array element description and returns whether anything changed.
     */
    private fun handleItemUpdation(newSchemaHolder: SchemaHolder): Boolean {
        if (item == null) {
            item = newSchemaHolder.item
            return newSchemaHolder.item != null
        } else {
            newSchemaHolder.item?.let { newItem ->
                if (item?.name == newItem.name) {
                    return item?.updateWith(newItem) ?: false
                } else if (item?.type == "union") {
                    return handleUnionUpdation(newItem)
                } else if (item != newItem) {
                    // A differently named new item turns the item into a union of the old and the
                    // new, carrying this holder's namespace and name.
                    val oldItem = item
                    item = SchemaHolder(
                        type = "union",
                        namespace = namespace,
                        name = name,
                        union = mutableListOf(oldItem!!, newItem)
                    )
                    return true
                }
            }
        }
        return false
    }

    /**
     * A null or empty values list adopts the other list, which may itself be null. The result is
     * true only when that adopted list has entries.
     */
    private fun handleMapValuesUpdation(newSchemaHolder: SchemaHolder): Boolean {
        if (values?.isEmpty() != false) {
            values = newSchemaHolder.values
            return newSchemaHolder.values?.isNotEmpty() ?: false
        } else {
            newSchemaHolder.values?.let { newItems ->
                if (newItems.isNotEmpty()) {
                    var updated = false
                    // As for record fields, matching is by name through equals, and every matched
                    // pair is merged because or does not short-circuit.
                    updated = values?.filter { newItems.contains(it) }
                        ?.map { thisHolder ->
                            newItems.firstOrNull { newHolder ->
                                thisHolder == newHolder
                            }?.let { newHolder ->
                                updated or thisHolder.updateWith(newHolder)
                            }
                        }?.any { it == true } ?: false
                    newItems.filterNot { values?.contains(it) ?: false }.also { items ->
                        values?.addAll(items)
                        updated = updated or items.isNotEmpty()
                    }
                    return updated
                }
            }
        }
        return false
    }

    /**
     * Adds one field whose type is a union of the primitive and null, with no default. Types
     * outside the seven listed leave the assembler unchanged, so such a field is left out of the
     * schema.
     */
    private fun <T> handlePrimaryFieldTypes(
        field: SchemaBuilder.FieldAssembler<T>,
        fieldVal: SchemaHolder
    ): SchemaBuilder.FieldAssembler<T> {
        var fields = field
        when (fieldVal.type) {
            "double" -> fields = fields.name(fieldVal.name).type().nullable().doubleType().noDefault()
            "string" -> fields = fields.name(fieldVal.name).type().nullable().stringType().noDefault()
            "int" -> fields = fields.name(fieldVal.name).type().nullable().intType().noDefault()
            "long" -> fields = fields.name(fieldVal.name).type().nullable().longType().noDefault()
            "boolean" -> fields = fields.name(fieldVal.name).type().nullable().booleanType().noDefault()
            "bytes" -> fields = fields.name(fieldVal.name).type().nullable().bytesType().noDefault()
            "float" -> fields = fields.name(fieldVal.name).type().nullable().floatType().noDefault()
        }
        return fields
    }

    /**
     * Each conversion goes through the app.sync helper for that type. A null record makes every
     * put a no-op.
     */
    private fun handlePrimaryTypes(record: GenericData.Record?, fieldVal: SchemaHolder, value: Any?){
        // "string" stores value.toString(). Unknown types are stored as given when the schema has
        // that field.
        when (fieldVal.type) {
            "double" -> record?.put(fieldVal.name, toDouble(value))
            "string" -> record?.put(fieldVal.name, value.toString())
            "int" -> record?.put(fieldVal.name, toInt(value))
            "long" -> record?.put(fieldVal.name, toLong(value))
            "boolean" -> record?.put(fieldVal.name, toBoolean(value))
            "bytes" -> record?.put(fieldVal.name, toByteArray(value))
            "float" -> record?.put(fieldVal.name, toFloat(value))
            else -> record?.takeIf { it.schema.getField(fieldVal.name) != null }?.put(fieldVal.name, value)
        }
    }

    /**
     * This overload and the next two map the same seven primitive names onto three different
     * SchemaBuilder builder types. null means the type has no primitive mapping, and callers then
     * skip that member.
     */
    private fun <T> handlePrimaryUnionTypes(
        unionBuilder: SchemaBuilder.UnionFieldTypeBuilder<T>,
        type: String?
    ): SchemaBuilder.UnionAccumulator<out SchemaBuilder.FieldDefault<T, *>>? =
        when (type) {
            "double" -> unionBuilder.doubleType()
            "string" -> unionBuilder.stringType()
            "int" -> unionBuilder.intType()
            "long" -> unionBuilder.longType()
            "boolean" -> unionBuilder.booleanType()
            "bytes" -> unionBuilder.bytesType()
            "float" -> unionBuilder.floatType()
            else -> null
        }

    private fun <T> handlePrimaryUnionTypesForField(
        unionBuilder: SchemaBuilder.BaseTypeBuilder<out SchemaBuilder.UnionAccumulator<out SchemaBuilder.FieldDefault<T, *>>>?,
        type: String?
    ): SchemaBuilder.UnionAccumulator<out SchemaBuilder.FieldDefault<T, *>>? =
        when (type) {
            "double" -> unionBuilder?.doubleType()
            "string" -> unionBuilder?.stringType()
            "int" -> unionBuilder?.intType()
            "long" -> unionBuilder?.longType()
            "boolean" -> unionBuilder?.booleanType()
            "bytes" -> unionBuilder?.bytesType()
            "float" -> unionBuilder?.floatType()
            else -> null
        }

    private fun <T> handlePrimaryUnionTypes(
        unionBuilder: SchemaBuilder.BaseTypeBuilder<SchemaBuilder.UnionAccumulator<T>>,
        type: String?
    ): SchemaBuilder.UnionAccumulator<T>? =
        when (type) {
            "double" -> unionBuilder.doubleType()
            "string" -> unionBuilder.stringType()
            "int" -> unionBuilder.intType()
            "long" -> unionBuilder.longType()
            "boolean" -> unionBuilder.booleanType()
            "bytes" -> unionBuilder.bytesType()
            "float" -> unionBuilder.floatType()
            else -> null
        }

    /**
     * Appends one field per entry of field, in list order. Union fields get a union built from
     * their members, arrays and records are wrapped in a union with null, and enum or map fields
     * fall through to the primitive mapping and are left out.
     */
    private fun <T> handleSchemas(assembler: SchemaBuilder.FieldAssembler<T>): SchemaBuilder.FieldAssembler<T> {
        var fields = assembler
        for (fieldVal in field) {
            when (fieldVal.type) {
                "union" -> {
                    fields = handleUnionField(fields.name(fieldVal.name).type().unionOf(), fieldVal)
                }
                "array" -> {
                    fieldVal.handleArraySchema(fields.name(fieldVal.name).type().nullable().array()).also {
                        fields = it.noDefault()
                    }
                }
                "record" -> {
                    fields = fields.name(fieldVal.name).type(fieldVal.getRecordSchema(true)).noDefault()
                }
                else -> fields = handlePrimaryFieldTypes(fields, fieldVal)
            }
        }
        return fields
    }

    /**
     * Must run while type still holds the old value, before updateWith sets it to "union".
     * Example: an "int" node merged with a "string" one of the same name ends with union [copy of
     * the int node, the string node]. A new union holder contributes its members rather than
     * itself.
     */
    private fun handleUnionCreation(newSchemaHolder: SchemaHolder) {
        if (type != null && type != "union") {
            union.add(cloneHolder())
        }
        if (newSchemaHolder.type != "union") {
            union.add(newSchemaHolder)
        } else {
            union.addAll(newSchemaHolder.union)
        }
    }

    /**
     * Tries the receiver's record members in order, against a union schema or, failing that,
     * against the union schema of the named field. The first member whose same-named record branch
     * yields a record is passed to consumer and returned. null means no record member matched.
     */
    private fun SchemaHolder.handleUnionField(
        schema: Schema,
        fieldName: String,
        value: Any?,
        consumer: PairConsumer<GenericData.Record, Schema>,
    ): SchemaHolder? {
        union.filter { it.type == "record" }.forEach { holder ->
            val subSchema = (if (schema.type == Schema.Type.UNION) schema else schema.getField(fieldName).schema()).types.firstOrNull { orgSchema ->
                (orgSchema.name == holder.name && orgSchema.type.getName() == holder.type)
            }
            subSchema?.let {
                // getGenericDataRecord gives null for a null or empty mapped value, so such a
                // value moves on to the next record member.
                holder.getGenericDataRecord(it, value, null)?.let { subRecord ->
                    consumer.accept(subRecord, it)
                    return holder
                }
            }
        }
        return null
    }

    /**
     * Builds the field type for a union holder. Members whose type has no mapping, nested unions
     * included, add nothing, and null is always appended last.
     */
    private fun <T> handleUnionField(
        unionOf: SchemaBuilder.UnionFieldTypeBuilder<T>,
        fieldVal: SchemaHolder
    ): SchemaBuilder.FieldAssembler<T> {
        // This adds to fieldVal.union itself, so the pulled-up members stay in the tree after the
        // schema is built.
        val unionItems = fieldVal.union
        // members of nested unions are pulled up into this union, unless it already holds one of
        // that name and type
        unionItems.addAll(
            unionItems.asSequence()
                .filterIsInstance<SchemaHolder>()
                .filter { it.type == "union" && it.union.isNotEmpty() }
                .map { it.union }
                .flatten()
                .distinctBy { it.name to it.type }
                .filterNot { member -> unionItems.any { it.name == member.name && it.type == member.type } }
                .toList()
        )
        var context: SchemaBuilder.BaseTypeBuilder<out SchemaBuilder.UnionAccumulator<out SchemaBuilder.FieldDefault<T, *>>>? = null
        if (unionItems.size > 0) {
            for (i in 0 until unionItems.size) {
                val unionItem = unionItems[i]
                // Until a member has produced a builder, each member starts from unionOf. An
                // unsupported first member therefore leaves the next member to start the union.
                if (context == null) {
                    when (unionItem.type) {
                        "array" -> {
                            context = unionItem.handleArraySchema(unionOf.array()).and()
                        }
                        "record" -> {
                            var record = unionOf.record(unionItem.name)
                            val namespace = unionItem.namespace
                            if (namespace != null) {
                                record = record.namespace(namespace)
                            }
                            context = unionItem.handleSchemas(record.fields()).endRecord().and()
                        }
                        else -> {
                            context = handlePrimaryUnionTypes(unionOf, unionItem.type)?.and()
                        }
                    }
                } else {
                    when (unionItem.type) {
                        "array" -> {
                            context = unionItem.handleArraySchema(context.array()).and()
                        }
                        "record" -> {
                            // Records after the first member are built without setting a
                            // namespace.
                            context = unionItem.handleSchemas(context.record(unionItem.name).fields()).endRecord().and()
                        }
                        else -> {
                            // An unmapped primitive keeps the previous context instead of losing
                            // the members already added.
                            val next = handlePrimaryUnionTypesForField(context, unionItem.type)?.and()
                            if (next != null) {
                                context = next
                            }
                        }
                    }
                }
            }
        }
        // When no member produced a type, the field becomes a union holding only null.
        return context?.nullType()?.endUnion()?.noDefault() ?: unionOf.nullType().endUnion().noDefault()
    }

    /**
     * Adds this union's members to an array element union. Records are added as complete,
     * non-nullable schemas from getRecordSchema.
     */
    private fun <T> handleUnionItems(unionBuilder: SchemaBuilder.BaseTypeBuilder<SchemaBuilder.UnionAccumulator<T>>): SchemaBuilder.BaseTypeBuilder<SchemaBuilder.UnionAccumulator<T>> {
        var builder = unionBuilder
        union.forEach {
            when (it.type) {
                "array" -> {
                    it.handleArraySchema(builder.array()).also { array ->
                        builder = array.and()
                    }
                }
                "record" -> {
                    builder = builder.type(it.getRecordSchema()).and()
                }
                else -> handlePrimaryUnionTypes(builder, it.type)?.and()?.also { union ->
                    builder = union
                }
            }
        }
        return builder
    }

    /**
     * An empty union adopts the other list object. Otherwise members with the same name and type
     * are merged recursively.
     */
    private fun handleUnionUpdation(newSchemaHolder: SchemaHolder): Boolean {
        if (union.isEmpty()) {
            union = newSchemaHolder.union
            return newSchemaHolder.union.isNotEmpty()
        } else if (newSchemaHolder.union.isNotEmpty()) {
            var updated = false
            updated = union.filter { thisHolder ->
                newSchemaHolder.union.any { newHolder ->
                    thisHolder.name == newHolder.name && thisHolder.type == newHolder.type
                }
            }.map { thisHolder ->
                newSchemaHolder.union.firstOrNull { newHolder ->
                    thisHolder.name == newHolder.name && thisHolder.type == newHolder.type
                }?.let { newHolder ->
                    updated or thisHolder.updateWith(newHolder)
                }
            }.any { it == true }
            // contains compares names only, so a member whose name is already present is not
            // appended even when its type differs.
            val newItems = newSchemaHolder.union.filterNot { newItem ->
                union.contains(newItem)
            }
            newItems.forEach {
                union.add(it)
            }
            updated = updated or newItems.isNotEmpty()
            return updated
        }
        return false
    }

    /**
     * True when the array item has the given type, or the item is a union with a member of that
     * type.
     */
    fun containsItemType(type: Any) = if (item?.type == type) {
        true
    } else {
        item?.union?.any { it.type == type } ?: false
    }

    /**
     * Only the names are compared, so two holders with null names are equal. hashCode follows the
     * same rule.
     */
    override fun equals(other: Any?): Boolean =
        if (other is SchemaHolder) {
            name == other.name
        } else super.equals(other)

    override fun hashCode(): Int = name?.hashCode() ?: 0

    /**
     * Returns the record given as record when obj or schema is null, this holder is not a record,
     * or obj maps to nothing. Otherwise it fills a new record for a record schema, or else fills
     * and returns the record passed in.
     */
    fun getGenericDataRecord(schema: Schema?, obj: Any?, record: GenericData.Record? = null): GenericData.Record? {
        if (obj == null || schema == null || type != "record") return record
        val data = toMap(obj)
        if ((data?.isEmpty() != false)) return record
        val schemaRecord = if (schema.type.getName() == "record") {
            GenericData.Record(schema)
        } else {
            record
        }
        // Fields missing from the map or null in it are not put, so they keep the record's default
        // of null.
        field.forEach { holder ->
            val fieldVal = data[holder.name]
            fieldVal?.let {
                when (holder.type) {
                    "union" -> {
                        val matchingHolder = holder.handleUnionField(
                            schema,
                            holder.name ?: "",
                            fieldVal,
                            PairConsumer { subRecord, _ ->
                                schemaRecord?.put(holder.name, subRecord)
                            })
                        // A union value that matches no record member is stored as given.
                        if (matchingHolder == null) {
                            schemaRecord?.put(holder.name, fieldVal)
                        }
                    }
                    "array" -> {
                        // Only non-empty lists are converted. The field's schema is expected to be
                        // a union, and its array branch is used.
                        if (fieldVal is List<*> && fieldVal.isNotEmpty()) {
                            val orgField = schema.getField(holder.name)
                            val arraySchema =
                                orgField.schema().types.firstOrNull { orgSchema -> orgSchema.type.getName() == "array" }
                            arraySchema?.let { orgArraySchema ->
                                if (holder.item?.type in typeNames) {
                                    // With a union item, itemHolder starts as null and the element
                                    // schema is found per element by handleUnionField.
                                    var itemHolder = if ((holder.item as SchemaHolder).type == "union") {
                                        null
                                    } else {
                                        holder.item as SchemaHolder
                                    }
                                    var subRecordSchema = itemHolder?.let {
                                        orgArraySchema.elementType?.types?.firstOrNull { orgSchema ->
                                            orgSchema.type.getName() == itemHolder?.type &&
                                                    orgSchema.name == itemHolder?.name
                                        }
                                    }
                                    val records = mutableListOf<GenericData.Record>()
                                    // Once an element matches a union member, itemHolder and
                                    // subRecordSchema are set from that match, so every later
                                    // element is converted with that same member and schema.
                                    // Elements that produce no record are dropped.
                                    fieldVal.filterNotNull().forEach { arrayItem ->
                                        if (itemHolder == null && (holder.item as SchemaHolder).type == "union") {
                                            itemHolder = (holder.item as SchemaHolder).handleUnionField(
                                                orgArraySchema.elementType,
                                                arrayItem.getItemName(fieldVal),
                                                arrayItem,
                                                PairConsumer { subRecord, subSchema ->
                                                    records.add(subRecord)
                                                    subRecordSchema = subSchema
                                                })
                                        } else {
                                            itemHolder?.getGenericDataRecord(subRecordSchema, arrayItem, null)?.let { subRecord ->
                                                records.add(subRecord)
                                            }
                                        }
                                    }
                                    schemaRecord?.put(holder.name, GenericData.Array(orgArraySchema, records))
                                } else {
                                    // When the item's type is not in typeNames, the list is stored
                                    // as given.
                                    schemaRecord?.put(holder.name, GenericData.Array(orgArraySchema, fieldVal))
                                }
                            }
                        }
                    }
                    "record" -> {
                        // A nested record is converted against the record branch of the field's
                        // union schema. A null result is still put.
                        val orgField = schema.getField(holder.name)
                        val orgRecordSchema = orgField.schema().types.firstOrNull { orgSchema ->
                            orgSchema.type.getName() == "record"
                        }
                        orgRecordSchema?.let {
                            schemaRecord?.put(holder.name, holder.getGenericDataRecord(it, fieldVal, null))
                        }
                    }
                    else -> {
                        // Primitive and other values are converted by handlePrimaryTypes.
                        handlePrimaryTypes(schemaRecord, holder, fieldVal)
                    }
                }
            }
        }
        return schemaRecord
    }

    /**
     * isNullable wraps the record in a union with null, which is how nested record fields are
     * built by handleSchemas.
     */
    fun getRecordSchema(isNullable: Boolean = false): Schema {
        val schema = if (isNullable) {
            SchemaBuilder.builder().nullable().record(name)
        } else {
            SchemaBuilder.builder().record(name)
        }
        val ns = namespace?.let { schema.namespace(it) } ?: schema
        val fields = ns.fields()
        return handleSchemas(fields).endRecord()
    }

    /**
     * Merges newSchemaHolder into this node and returns whether anything changed. Holders with
     * different names are never merged, and for primitive types with the same type it returns
     * false.
     */
    fun updateWith(newSchemaHolder: SchemaHolder): Boolean {
        if (name == newSchemaHolder.name) {
            // Example: an "int" node named "x" merged with a "string" node named "x" becomes a
            // union of both, and true is returned.
            if (type != newSchemaHolder.type) {
                handleUnionCreation(newSchemaHolder)
                type = "union"
                return true
            }
            when (type) {
                "array" -> {
                    return handleItemUpdation(newSchemaHolder)
                }
                "map" -> {
                    return handleMapValuesUpdation(newSchemaHolder)
                }
                "union" -> {
                    return handleUnionUpdation(newSchemaHolder)
                }
                "enum" -> {
                    return handleEnumUpdation(newSchemaHolder)
                }
                "record" -> {
                    return handleFieldUpdation(newSchemaHolder)
                }
            }
        }
        return false
    }
}
