package com.dratanix;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the OS's tun device (registered in robolectric.properties): establish() returns one end of a
 * socketpair; {@link #network} is the other end, where a test plays the network.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    static { System.loadLibrary("vpnstandin"); }   // target/libvpnstandin.so, from src/test/c/vpn_standin.c

    /** The far end of the tunnel that establish() returned last. */
    public static volatile FileDescriptor network;

    private static native int[] socketPair();
    private static native FileDescriptor fileDescriptor(int fd);

    @RealObject private VpnService.Builder real;

    @Implementation
    protected ParcelFileDescriptor establish() {
        int[] fds = socketPair();
        network = fileDescriptor(fds[1]);
        return new Tun(fds[0]);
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
