// Stand-in for the OS's tun device under Robolectric (outside code); see README.
package com.dratanix;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the OS's tun device (registered in robolectric.properties): establish() returns one end of a
 * socketpair; {@link #network} is the other end, where a test plays the network. The apps the tunnel
 * allows or leaves out are kept as the OS would, checked against the installed packages.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    static { System.loadLibrary("vpnstandin"); }   // target/libvpnstandin.so, from stubs/c/vpn_standin.c

    /** The far end of the tunnel that establish() returned last. */
    public static volatile FileDescriptor network;
    /** The apps the last established tunnel allows, and the ones it leaves out. */
    public static volatile List<String> allowedApplications = List.of();
    public static volatile List<String> disallowedApplications = List.of();

    private final List<String> allowed = new ArrayList<>();
    private final List<String> disallowed = new ArrayList<>();

    private static native int[] socketPair();
    private static native FileDescriptor fileDescriptor(int fd);

    @RealObject private VpnService.Builder real;

    @Implementation
    protected ParcelFileDescriptor establish() {
        int[] fds = socketPair();
        network = fileDescriptor(fds[1]);
        allowedApplications = List.copyOf(allowed);
        disallowedApplications = List.copyOf(disallowed);
        return new Tun(fds[0]);
    }

    // The platform asks its package service, which Robolectric lacks; the OS refuses mixing the two lists.
    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        if (!disallowed.isEmpty()) throw new UnsupportedOperationException("addDisallowedApplication already called");
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
        allowed.add(packageName);
        return real;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        if (!allowed.isEmpty()) throw new UnsupportedOperationException("addAllowedApplication already called");
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
        disallowed.add(packageName);
        return real;
    }

    /**
     * Robolectric's own detachFd() fails on the JVM (NoSuchMethodError: FileDescriptor.getOwnerId$), and its getFd()
     * knows only files it opened: a plain subclass answers them itself.
     */
    private static final class Tun extends ParcelFileDescriptor {
        private final int fd;
        private boolean detached;

        Tun(int fd) { super((ParcelFileDescriptor) null); this.fd = fd; }
        @Override public int getFd() { return fd; }
        @Override public FileDescriptor getFileDescriptor() { return fileDescriptor(fd); }
        @Override public int detachFd() { detached = true; return fd; }
        @Override public void close() throws IOException { if (!detached) new FileOutputStream(fileDescriptor(fd)).close(); }
    }

    // The String overloads call Android's InetAddress.parseNumericAddress, which the JVM lacks (NoSuchMethodError)
    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) { return real.addAddress(numeric(address), prefixLength); }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) { return real.addRoute(numeric(address), prefixLength); }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) { return real.addDnsServer(numeric(address)); }

    private static InetAddress numeric(String address) {
        if (!address.matches("[0-9.]+|[0-9a-fA-F:.]*:[0-9a-fA-F:.]*")) throw new IllegalArgumentException("Not a numeric address: " + address);
        try { return InetAddress.getByName(address); } catch (UnknownHostException e) { throw new IllegalArgumentException(e); }
    }
}
