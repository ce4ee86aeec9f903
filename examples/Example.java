/*
 * Loads the JSON object file named by the first argument, creating it if missing, and stores each
 * later name=value argument as a string member. It then bumps a "runs" counter, saves, and prints
 * the saved file.
 */
import com.google.gson.JsonPrimitive;
import dev.dallario.mayusjsonutils.MayuJson;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stores name=value pairs in a JSON file and counts how often it ran on that file.
 * Usage: java Example.java FILE [name=value ...]
 */
public class Example {

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: Example FILE [name=value ...]");
            // Exit status 2 marks a usage error, since there is no file to work on.
            System.exit(2);
        }

        MayuJson json = MayuJson.createOrLoadJsonObject(Paths.get(args[0]));

        for (int i = 1; i < args.length; i++) {
            // The split is at the first '=', so "a=b=c" stores name "a" with value "b=c".
            int eq = args[i].indexOf('=');
            if (eq < 0) {
                System.err.println("skipped (no '='): " + args[i]);
                continue;
            }
            json.addProperty(args[i].substring(0, eq), args[i].substring(eq + 1));
        }

        // When "runs" is absent, getOrCreate stores 0 and returns it, so the first run saves 1.
        int runs = json.getOrCreate("runs", new JsonPrimitive(0)).getAsInt();
        json.addProperty("runs", runs + 1).save();

        System.out.println(new String(Files.readAllBytes(json.getPath()), StandardCharsets.UTF_8));
    }
}
