/*
 * Part of the replacement backend server (tests and local runs only): region names by id, read
 * from the app's own src/main/assets/regions.csv, so the server's region ids and names agree with
 * the app's regions database.
 */
package com.quareto.oillv.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class Regions {
    private static Map<Integer, String> names;

    /** Name of the province, city or area with this id (its division code); null if unknown. */
    public static synchronized String name(int id) {
        if (names == null) {
            names = new HashMap<>();
            try {
                for (String line : Files.readAllLines(new File("src/main/assets/regions.csv").toPath(), StandardCharsets.UTF_8)) {
                    String[] f = line.split(",");
                    names.put(Integer.valueOf(f[1]), f[2]);
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return names.get(id);
    }
}
