/*
 * JUnit tests for MayuJson's static load, create and save helpers and for its instances, which
 * hold a path, a charset and a JsonObject. Most tests write into a temporary folder, then read
 * back either raw text, to check exact formatting and encoding, or a parsed object, to compare
 * content only.
 */
package dev.dallario.mayusjsonutils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.jupiter.api.Assertions.*;

class MayuJsonTest {

    /**
     * JUnit injects a fresh temporary directory for each test, so files never leak between tests.
     */
    @TempDir
    Path dir;

    /**
     * Decodes the whole file in the given charset so assertions can compare exact written text.
     */
    private static String read(Path path, Charset charset) throws IOException {
        return new String(Files.readAllBytes(path), charset);
    }

    /**
     * Builds expected values with plain Gson so comparisons go by JSON content rather than layout.
     */
    private static JsonObject object(String json) {
        return new Gson().fromJson(json, JsonObject.class);
    }

    @Test
    void createOrLoadWritesMissingFileAndLoadsExistingOne() throws IOException {
        // Both parent folders a and b are missing, and the assertions show they are created along
        // with a file holding "{}".
        Path missing = dir.resolve("a/b/new.json");
        assertEquals(new JsonObject(), MayuJson.createOrLoadJsonObject(missing).getJsonObject());
        assertEquals("{}", read(missing, StandardCharsets.UTF_8));

        Path existing = dir.resolve("old.json");
        // Java's UTF-16 encoder writes a byte-order mark, and loading with the same charset still
        // parses the content.
        Files.write(existing, "{\"n\":1}".getBytes(StandardCharsets.UTF_16));
        MayuJson loaded = MayuJson.createOrLoadJsonObject(existing, StandardCharsets.UTF_16);
        assertEquals(object("{\"n\":1}"), loaded.getJsonObject());

        // A bare file name has no parent folder to create.
        Path bare = Paths.get("mayujson-bare-name-test.json");
        // A relative bare name resolves against the working directory, outside the temp folder, so
        // the finally block removes it.
        try {
            assertTrue(MayuJson.createOrLoadJsonObject(bare).getJsonObject().entrySet().isEmpty());
        } finally {
            Files.deleteIfExists(bare);
        }
    }

    @Test
    void loadHandlesMissingEmptyAndInvalidFiles() throws IOException {
        // A missing file yields null here, unlike createOrLoadJsonObject, which creates it.
        assertNull(MayuJson.loadJsonObject(dir.resolve("missing.json")));

        Path file = dir.resolve("f.json");
        // A zero-byte file loads as an empty object rather than failing.
        Files.write(file, new byte[0]);
        assertEquals(new JsonObject(), MayuJson.loadJsonObject(file).getJsonObject());

        Files.write(file, "[1, 2]".getBytes(StandardCharsets.UTF_8));
        // "[1, 2]" is valid JSON but not an object, which gives IllegalStateException instead of a
        // syntax error.
        assertThrows(IllegalStateException.class, () -> MayuJson.loadJsonObject(file));

        Files.write(file, "{\"a\": ".getBytes(StandardCharsets.UTF_8));
        // Truncated text is a parse failure and surfaces as JsonSyntaxException.
        assertThrows(JsonSyntaxException.class, () -> MayuJson.loadJsonObject(file));
    }

    @Test
    void saveJsonUsesDefaultOrGivenGsonAndCharset() throws IOException {
        JsonObject json = object("{\"a\":1,\"gone\":null}");
        Path file = dir.resolve("s.json");

        MayuJson.saveJson(json, file);
        // The default Gson pretty-prints with two-space indents and keeps null members.
        assertEquals("{\n  \"a\": 1,\n  \"gone\": null\n}", read(file, StandardCharsets.UTF_8));

        MayuJson.saveJson(json, file, StandardCharsets.UTF_16, new Gson());
        // A plain Gson writes compact output and drops the null member "gone".
        assertEquals("{\"a\":1}", read(file, StandardCharsets.UTF_16));

        // Any JsonElement can be saved, not just objects.
        MayuJson.saveJson(new JsonArray(), file, new Gson());
        assertEquals("[]", read(file, StandardCharsets.UTF_8));

        MayuJson.saveJson(new JsonPrimitive("é"), file, StandardCharsets.UTF_16);
        assertEquals("\"é\"", read(file, StandardCharsets.UTF_16));
    }

    @Test
    void saveWritesHeldObjectToItsPathInItsCharset() throws IOException {
        Path file = dir.resolve("w.json");
        // Without a charset, save writes something loadJsonObject's default can read back.
        new MayuJson(file, object("{\"k\":\"v\"}")).save();
        assertEquals(object("{\"k\":\"v\"}"), MayuJson.loadJsonObject(file).getJsonObject());

        // save(Gson) uses the given Gson but the instance's own charset, UTF-16 here.
        new MayuJson(file, StandardCharsets.UTF_16, object("{\"k\":\"ü\"}")).save(new Gson());
        assertEquals("{\"k\":\"ü\"}", read(file, StandardCharsets.UTF_16));
    }

    @Test
    void reloadDropsUnsavedChangesAndRecreatesDeletedFile() throws IOException {
        Path file = dir.resolve("r.json");
        // addProperty returns the same instance, so it can be chained from the factory call.
        MayuJson json = MayuJson.createOrLoadJsonObject(file).addProperty("saved", 1);
        json.save();
        // reload rereads the file, discarding "unsaved", which existed only in memory.
        json.addProperty("unsaved", 2).reload();
        assertEquals(object("{\"saved\":1}"), json.getJsonObject());

        Files.delete(file);
        // After the file is deleted, reload behaves like createOrLoadJsonObject: it holds an empty
        // object and rewrites the file as "{}".
        json.reload();
        assertEquals(new JsonObject(), json.getJsonObject());
        assertEquals("{}", read(file, StandardCharsets.UTF_8));
    }

    @Test
    void readMembersTellsAbsentNullAndPresentApart() {
        MayuJson json = new MayuJson(dir.resolve("m.json"), object("{\"n\":null,\"v\":5}"));

        // getOrNull cannot tell an absent member from a JSON null, while has and isJsonNull can.
        assertNull(json.getOrNull("absent"));
        assertNull(json.getOrNull("n"));
        assertEquals(new JsonPrimitive(5), json.getOrNull("v"));
        assertTrue(json.has("n"));
        assertFalse(json.has("absent"));
        assertTrue(json.isJsonNull("n"));
        assertFalse(json.isJsonNull("v"));

        // When a member is present, the default is ignored.
        assertEquals(new JsonPrimitive(5), json.getOrCreate("v", new JsonPrimitive(0)));
        JsonArray fresh = new JsonArray();
        // An absent member gets the very default instance stored and returned, not a copy.
        assertSame(fresh, json.getOrCreate("absent", fresh));
        assertSame(fresh, json.getJsonObject().get("absent"));
        // A JSON null member counts as missing and is replaced by the default.
        assertEquals(new JsonPrimitive("d"), json.getOrCreate("n", new JsonPrimitive("d")));
        assertEquals(new JsonPrimitive("d"), json.getOrNull("n"));
    }

    @Test
    void editsChainAndSurviveSaveAndLoad() throws IOException {
        Path file = dir.resolve("e.json");
        MayuJson json = MayuJson.createOrLoadJsonObject(file);
        // The second "str" write overwrites the first, remove drops "bool", and the char is stored
        // as the string "c".
        assertSame(json, json.add("arr", new JsonArray())
                .addProperty("num", 2.5)
                .addProperty("str", "s")
                .addProperty("bool", true)
                .addProperty("chr", 'c')
                .add("gone", JsonNull.INSTANCE)
                .addProperty("str", "replaced")
                .remove("bool"));
        json.save();

        // "gone" survives as null because the default save keeps null members.
        assertEquals(object("{\"arr\":[],\"num\":2.5,\"str\":\"replaced\",\"chr\":\"c\",\"gone\":null}"),
                MayuJson.loadJsonObject(file).getJsonObject());
    }

    @Test
    void setJsonObjectReplacesHeldObject() {
        MayuJson json = new MayuJson(dir.resolve("o.json"), new JsonObject());
        // The String overload parses JSON text into the held object.
        json.setJsonObject("{\"a\":1}");
        assertEquals(object("{\"a\":1}"), json.getJsonObject());

        // Non-object text throws, and the held object stays unchanged.
        assertThrows(IllegalStateException.class, () -> json.setJsonObject("[1]"));
        assertEquals(object("{\"a\":1}"), json.getJsonObject());

        JsonObject other = object("{\"b\":2}");
        json.setJsonObject(other);
        // The JsonObject overload keeps the given reference.
        assertSame(other, json.getJsonObject());
    }

    @Test
    void retargetedSaveAndReloadUseNewPathAndCharset() throws IOException {
        Path first = dir.resolve("first.json");
        Path second = dir.resolve("second.json");
        MayuJson json = MayuJson.createOrLoadJsonObject(first).addProperty("k", "ß");
        // Retargeting affects only later saves, so the first file keeps the "{}" written when it
        // was created.
        json.setPath(second);
        json.setCharset(StandardCharsets.UTF_16);
        json.save();

        assertEquals("{}", read(first, StandardCharsets.UTF_8));
        assertEquals(object("{\"k\":\"ß\"}"), object(read(second, StandardCharsets.UTF_16)));

        Files.write(second, "{\"k\":\"new\"}".getBytes(StandardCharsets.UTF_16));
        // reload reads from the new path with the new charset.
        json.reload();
        assertEquals(object("{\"k\":\"new\"}"), json.getJsonObject());
    }

    @Test
    void nullArgumentsThrowBeforeAnythingIsTouched() {
        Path file = dir.resolve("n.json");
        MayuJson json = new MayuJson(file, object("{\"a\":1}"));

        NullPointerException e = assertThrows(NullPointerException.class, () -> json.add(null, new JsonArray()));
        // The message names the null parameter.
        assertEquals("memberName is marked non-null but is null", e.getMessage());
        assertThrows(NullPointerException.class, () -> json.addProperty("a", (String) null));
        // Neither rejected call changed the held object.
        assertEquals(object("{\"a\":1}"), json.getJsonObject());

        assertThrows(NullPointerException.class, () -> MayuJson.loadJsonObject(null));
        assertThrows(NullPointerException.class, () -> MayuJson.createOrLoadJsonObject(file, null));
        assertThrows(NullPointerException.class, () -> new MayuJson(file, null));
        // None of the rejected calls created the file.
        assertFalse(Files.exists(file));
    }
}
