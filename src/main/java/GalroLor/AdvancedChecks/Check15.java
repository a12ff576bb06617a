/*
 * Scores a UUID string by its version field: version 4 scores 0, version 3 scores 15 and any other
 * version 25, while null or text that UUID.fromString rejects scores 0.
 */
package GalroLor.AdvancedChecks;

import java.util.UUID;

import lombok.experimental.UtilityClass;

@UtilityClass
public class Check15 {

    // Online accounts have version 4 UUIDs; offline-mode ids are version 3 (name-based)
    public static int scoreUUIDVersion(String uuid) {
        if (uuid == null) return 0;
        int version;
        try {
            version = UUID.fromString(uuid).version();
        } catch (IllegalArgumentException e) {
            return 0;
        }
        if (version == 4) return 0;
        if (version == 3) return 15;
        return 25;
    }
}
