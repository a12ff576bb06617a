/*
 * Checks a login: the name must be 3 to 16 letters, digits or underscores, and a UUID, when one is
 * given, must be dashed 8-4-4-4-12 hex; a null UUID passes.
 */
package GalroLor.NetworkUtils;

import java.util.regex.Pattern;

import lombok.experimental.UtilityClass;

@UtilityClass
public class LSV {

    private static final Pattern NAME = Pattern.compile("[A-Za-z0-9_]{3,16}");
    private static final Pattern UUID_FORMAT = Pattern.compile("[0-9a-fA-F]{8}-([0-9a-fA-F]{4}-){3}[0-9a-fA-F]{12}");

    public static boolean validate(String name, String uuid) {
        if (name == null || !NAME.matcher(name).matches()) return false;
        return uuid == null || UUID_FORMAT.matcher(uuid).matches();
    }
}
