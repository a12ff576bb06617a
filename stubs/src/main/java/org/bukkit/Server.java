// Stand-in for the Bukkit API's Server: only the members the plug-in calls.
package org.bukkit;

public interface Server {

    String getIp();

    int getPort();
}
