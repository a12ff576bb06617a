/*
 * Groups an address by subnet: dotted IPv4 becomes its first three octets plus .0/24, full
 * eight-group IPv6 becomes its first four groups plus ::/64, and anything else is returned
 * unchanged.
 */
package GalroLor.NetworkUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.experimental.UtilityClass;

@UtilityClass
public class SubnetUtils {

    private static final Pattern IPV4 = Pattern.compile("(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})\\.\\d{1,3}");
    // getHostAddress writes all eight IPv6 groups, so the first four are the /64.
    private static final Pattern IPV6 = Pattern.compile("((?:[0-9a-fA-F]{1,4}:){3}[0-9a-fA-F]{1,4}):.*");

    public static String extractSubnet(String ip) {
        Matcher v4 = IPV4.matcher(ip);
        if (v4.matches()) return v4.group(1) + ".0/24";
        Matcher v6 = IPV6.matcher(ip);
        // For example, 2001:db8:0:1:0:0:0:7 gives 2001:db8:0:1::/64.
        if (v6.matches()) return v6.group(1) + "::/64";
        return ip;
    }
}
