package io.esper.avroserialization.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.EncoderFactory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** A record field seen with several types becomes a union field; its values convert and are written as Avro. */
@RunWith(RobolectricTestRunner.class)
public class SchemaHolderTest {

    private static SchemaHolder holder(String type, String name) {
        SchemaHolder holder = new SchemaHolder();
        holder.setType(type);
        holder.setName(name);
        return holder;
    }

    /** Record "Event" with field "payload" that is a union of the given members. */
    private static SchemaHolder eventHolder(SchemaHolder... members) {
        SchemaHolder payload = holder("union", "payload");
        Collections.addAll(payload.getUnion(), members);
        SchemaHolder event = holder("record", "Event");
        event.getField().add(payload);
        return event;
    }

    private static void write(Schema schema, GenericData.Record record) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BinaryEncoder encoder = EncoderFactory.get().binaryEncoder(out, null);
        new GenericDatumWriter<GenericData.Record>(schema).write(record, encoder);
        encoder.flush();
    }

    @Test
    public void unionFieldValueIsWritten() throws Exception {
        SchemaHolder event = eventHolder(holder("string", "payload"), holder("int", "payload"));
        Schema schema = event.getRecordSchema(false);

        GenericData.Record record = event.getGenericDataRecord(schema, Collections.singletonMap("payload", "text"), null);

        assertEquals("text", record.get("payload"));
        write(schema, record);
    }

    @Test
    public void unionFieldRecordMemberIsConverted() throws Exception {
        SchemaHolder payloadRecord = holder("record", "payload");
        payloadRecord.getField().add(holder("string", "id"));
        SchemaHolder event = eventHolder(holder("string", "payload"), payloadRecord);
        Schema schema = event.getRecordSchema(false);
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("id", "p-1");

        GenericData.Record record = event.getGenericDataRecord(schema, Collections.singletonMap("payload", payload), null);

        GenericData.Record sub = (GenericData.Record) record.get("payload");
        assertNotNull(sub);
        assertEquals("p-1", sub.get("id"));
        write(schema, record);
    }

    @Test
    public void emptyNestedRecordIsWrittenAsNull() throws Exception {
        SchemaHolder meta = holder("record", "meta");
        meta.getField().add(holder("string", "id"));
        SchemaHolder event = holder("record", "Event");
        event.getField().add(holder("string", "name"));
        event.getField().add(meta);
        Schema schema = event.getRecordSchema(false);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("name", "boot");
        data.put("meta", Collections.emptyMap());

        GenericData.Record record = event.getGenericDataRecord(schema, data, null);

        assertNull(record.get("meta"));
        write(schema, record);
    }
}
