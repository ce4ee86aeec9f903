package dev.dallario.mayusjsonutils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import lombok.NonNull;

@SuppressWarnings({"unused"})
public final class MayuJson {

    // serializeNulls keeps members holding JSON null in the saved file, so they are still present
    // after a save and reload.
    public static final Gson DEFAULT_GSON = new GsonBuilder().serializeNulls().setPrettyPrinting().create();
    public static final String EMPTY_JSON_OBJECT = "{}";

    @NonNull
    private Path path;
    @NonNull
    private Charset charset;

    private JsonObject jsonObject;

    public MayuJson(@NonNull Path path, @NonNull Charset charset, @NonNull JsonObject jsonObject) {
        this.path = path;
        this.charset = charset;
        this.jsonObject = jsonObject;
    }

    public MayuJson(@NonNull Path path, @NonNull JsonObject jsonObject) {
        this(path, StandardCharsets.UTF_8, jsonObject);
    }

    /**
     * Creates (If doesn't exists) and Loads JSON object file
     *
     * @param path {@link Path} to the JSON file
     *
     * @return Instance of {@link MayuJson} with loaded JsonObject
     *
     * @throws IOException if file can't be loaded
     */
    public static MayuJson createOrLoadJsonObject(@NonNull Path path, @NonNull Charset charset) throws IOException {
        if (!Files.exists(path)) {
            // A bare relative file name has no parent, and createDirectories would reject a null
            // argument, so the directory step is skipped.
            if (path.getParent() != null) {
                Files.createDirectories(path.getParent());
            }

            // Seed a missing file with an empty object so the load below finds a file and never
            // returns null for it.
            Files.write(path, EMPTY_JSON_OBJECT.getBytes(charset));
        }

        return loadJsonObject(path, charset);
    }

    /**
     * Creates (If doesn't exists) and Loads JSON object file
     *
     * @param path {@link Path} to the JSON file
     *
     * @return Instance of {@link MayuJson} with loaded JsonObject
     *
     * @throws IOException if file can't be loaded
     * @see StandardCharsets#UTF_8
     */
    public static MayuJson createOrLoadJsonObject(@NonNull Path path) throws IOException {
        return createOrLoadJsonObject(path, StandardCharsets.UTF_8);
    }

    /**
     * Loads JSON object file
     *
     * @param path    {@link Path} to the JSON file
     * @param charset {@link Charset} to use
     *
     * @return Instance of {@link MayuJson} with loaded JsonObject or null if file does not exist
     *
     * @throws IOException if file can't be loaded
     */
    public static MayuJson loadJsonObject(@NonNull Path path, @NonNull Charset charset) throws IOException {
        // Callers of this method must handle null; createOrLoadJsonObject writes the file first so
        // that it does not return null for a missing file.
        if (!Files.exists(path)) {
            return null;
        }

        String json = new String(Files.readAllBytes(path), charset);

        // Gson parses an empty or whitespace-only file to JsonNull, and getAsJsonObject would then
        // throw IllegalStateException; such a file is read as {} instead.
        if (json.trim().isEmpty()) {
            json = EMPTY_JSON_OBJECT;
        }

        // A file whose top level is an array or a primitive throws IllegalStateException here, and
        // malformed text throws Gson's unchecked JsonSyntaxException rather than IOException.
        return new MayuJson(path, charset, JsonParser.parseString(json).getAsJsonObject());
    }

    /**
     * Loads JSON object file
     *
     * @param path {@link Path} to the JSON file
     *
     * @return Instance of {@link MayuJson} with loaded JsonObject or null if file does not exist
     *
     * @throws IOException if file can't be loaded
     * @see StandardCharsets#UTF_8
     */
    public static MayuJson loadJsonObject(@NonNull Path path) throws IOException {
        return loadJsonObject(path, StandardCharsets.UTF_8);
    }

    /**
     * Static method for saving JsonElement as file (@see Gson#toJson)
     *
     * @param jsonElement Instance of {@link JsonElement} that should be saved
     * @param path        {@link Path} to the JSON file
     *
     * @throws IOException if file can't be saved
     */
    public static void saveJson(@NonNull JsonElement jsonElement, @NonNull Path path, @NonNull Charset charset, @NonNull Gson gson) throws IOException {
        // Files.write with default options creates the file or truncates an existing one, but does
        // not create missing parent directories.
        Files.write(path, gson.toJson(jsonElement).getBytes(charset));
    }

    /**
     * Static method for saving JsonElement as file (@see Gson#toJson)
     *
     * @param jsonElement Instance of {@link JsonElement} that should be saved
     * @param path        {@link Path} to the JSON file
     *
     * @throws IOException if file can't be saved
     */
    public static void saveJson(@NonNull JsonElement jsonElement, @NonNull Path path, @NonNull Gson gson) throws IOException {
        saveJson(jsonElement, path, StandardCharsets.UTF_8, gson);
    }

    /**
     * Static method for saving JsonElement as file (@see Gson#toJson)
     *
     * @param jsonElement Instance of {@link JsonElement} that should be saved
     * @param path        {@link Path} to the JSON file
     *
     * @throws IOException if file can't be saved
     */
    public static void saveJson(@NonNull JsonElement jsonElement, @NonNull Path path, @NonNull Charset charset) throws IOException {
        saveJson(jsonElement, path, charset, DEFAULT_GSON);
    }

    /**
     * Static method for saving JsonElement as file (@see Gson#toJson)
     *
     * @param jsonElement Instance of {@link JsonElement} that should be saved
     * @param path        {@link Path} to the JSON file
     *
     * @throws IOException if file can't be saved
     */
    public static void saveJson(@NonNull JsonElement jsonElement, @NonNull Path path) throws IOException {
        saveJson(jsonElement, path, StandardCharsets.UTF_8, DEFAULT_GSON);
    }

    /**
     * Reloads JsonObject based on the current path and charset
     *
     * @throws IOException if file can't be read
     */
    public void reload() throws IOException {
        // This goes through createOrLoad, so a deleted file is recreated as {}. Unsaved changes
        // are dropped, and references obtained earlier from getJsonObject keep pointing at the old
        // object.
        jsonObject = createOrLoadJsonObject(path, charset).getJsonObject();
    }

    /**
     * Saves JsonObject based on the current path and charset
     *
     * @param gson Instance of {@link Gson}
     *
     * @throws IOException if file can't be saved
     */
    public void save(Gson gson) throws IOException {
        saveJson(jsonObject, path, charset, gson);
    }

    /**
     * Saves JsonObject based on the current path and charset
     *
     * @throws IOException if file can't be saved
     * @see #DEFAULT_GSON
     */
    public void save() throws IOException {
        save(DEFAULT_GSON);
    }

    /**
     * Gets JsonElement for provided memberName. If JsonElement is null, returns null.
     *
     * @param memberName Name of member to get
     *
     * @return JsonElement holding value for provided memberName
     */
    public JsonElement getOrNull(@NonNull String memberName) {
        // Returns null both for an absent member and for one holding JSON null; use has() to tell
        // the two apart.
        if (jsonObject.has(memberName)) {
            JsonElement jsonElement = jsonObject.get(memberName);
            if (!jsonElement.isJsonNull()) {
                return jsonElement;
            }
        }

        return null;
    }

    /**
     * Gets JsonElement for provided memberName. If JsonElement is null, adds and returns defaultValue.
     *
     * @param memberName   Name of member to get
     * @param defaultValue JsonElement that will be added if JsonElement is null
     *
     * @return JsonElement holding value for provided memberName
     */
    public JsonElement getOrCreate(@NonNull String memberName, @NonNull JsonElement defaultValue) {
        JsonElement existingElement = getOrNull(memberName);

        if (existingElement != null) {
            return existingElement;
        }

        // A member that exists but holds JSON null is overwritten here. The caller's own instance
        // is stored, so later changes to defaultValue show up in the object.
        this.add(memberName, defaultValue);
        return defaultValue;
    }

    /**
     * Adds JsonElement to contained JsonObject
     *
     * @param memberName Name of member for provided JsonElement
     * @param value      JsonElement
     */
    public MayuJson add(@NonNull String memberName, @NonNull JsonElement value) {
        // Adding under an existing name replaces that member's value.
        jsonObject.add(memberName, value);
        return this;
    }

    /**
     * Adds Number to contained JsonObject
     *
     * @param memberName Name of member for provided Number
     * @param value      Number
     */
    public MayuJson addProperty(@NonNull String memberName, @NonNull Number value) {
        jsonObject.addProperty(memberName, value);
        return this;
    }

    /**
     * Adds String to contained JsonObject
     *
     * @param memberName Name of member for provided String
     * @param value      String
     */
    public MayuJson addProperty(@NonNull String memberName, @NonNull String value) {
        jsonObject.addProperty(memberName, value);
        return this;
    }

    /**
     * Adds Boolean to contained JsonObject
     *
     * @param memberName Name of member for provided Boolean
     * @param value      Boolean
     */
    public MayuJson addProperty(@NonNull String memberName, @NonNull Boolean value) {
        jsonObject.addProperty(memberName, value);
        return this;
    }


    /**
     * Adds Character to contained JsonObject
     *
     * @param memberName Name of member for provided Character
     * @param value      Character
     */
    public MayuJson addProperty(@NonNull String memberName, @NonNull Character value) {
        jsonObject.addProperty(memberName, value);
        return this;
    }

    /**
     * Removes JsonElement by memberName
     *
     * @param memberName Name of member to remove
     */
    public MayuJson remove(@NonNull String memberName) {
        jsonObject.remove(memberName);
        return this;
    }

    /**
     * Checks if member name for contained object exists
     *
     * @param memberName Member name to check
     *
     * @return True if exists, false if not
     */
    public boolean has(@NonNull String memberName) {
        return jsonObject.has(memberName);
    }


    /**
     * Checks if member associated with provided memberName is null
     *
     * @param memberName Member name to check
     *
     * @return True if isNull, false if not
     */
    public boolean isJsonNull(@NonNull String memberName) {
        // The member must exist. For an absent name get returns null and this call throws
        // NullPointerException, so check with has() first.
        return jsonObject.get(memberName).isJsonNull();
    }

    /**
     * Returns contained JsonObject
     *
     * @return JsonObject
     */
    public JsonObject getJsonObject() {
        return jsonObject;
    }

    /**
     * Sets contained JsonObject
     *
     * @param json String of JSON
     */
    public void setJsonObject(@NonNull String json) {
        // Throws IllegalStateException if the text parses to something other than an object,
        // leaving the current object unchanged.
        this.jsonObject = JsonParser.parseString(json).getAsJsonObject();
    }

    /**
     * Sets contained JsonObject
     *
     * @param jsonObject New JsonObject
     */
    public void setJsonObject(@NonNull JsonObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * Sets Path (the contained JsonObject is not reloaded)
     *
     * @param path New Path
     */
    public void setPath(@NonNull Path path) {
        // The next save writes the current object to the new path, and the next reload reads from
        // it.
        this.path = path;
    }

    /**
     * Gets Path
     */
    public @NonNull Path getPath() {
        return path;
    }

    /**
     * Sets Charset (the contained JsonObject is not reloaded)
     *
     * @param charset Charset that should be used
     */
    public void setCharset(@NonNull Charset charset) {
        // Changing the charset affects only later reads and writes; the existing file is not
        // re-encoded.
        this.charset = charset;
    }

    /**
     * Gets Charset
     */
    public @NonNull Charset getCharset() {
        return charset;
    }
}
