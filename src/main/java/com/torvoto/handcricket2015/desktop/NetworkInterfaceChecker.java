package com.torvoto.handcricket2015.desktop;

import com.torvoto.handcricket2015.NetworkChecker;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/** Network availability of this machine: some interface other than loopback is up and has an address. */
public class NetworkInterfaceChecker implements NetworkChecker {

    @Override
    public boolean isConnected() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isUp() && !networkInterface.isLoopback()
                        && networkInterface.getInetAddresses().hasMoreElements()) {
                    return true;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return false;
    }
}
