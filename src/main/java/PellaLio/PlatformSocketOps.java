package PellaLio;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * Socket, datagram and file operations that differ between platforms.
 */
interface PlatformSocketOps
{
    boolean isBroadcastAllowed(DatagramSocket socket);

    void setSocketReceiveBuffer(Socket socket, int size) throws SocketException;

    void setSocketSendBuffer(Socket socket, int size) throws SocketException;

    DatagramSocket createDatagramSocket(InetAddress bindAddress, int port, boolean stayAlive) throws IOException;

    void connectDatagramSocket(DatagramSocket socket, InetAddress address, int port) throws IllegalArgumentException, SecurityException;

    void setDatagramReceiveBuffer(DatagramSocket socket, int size) throws SocketException;

    void setDatagramSendBuffer(DatagramSocket socket, int size) throws SocketException;

    void setPacketData(DatagramPacket packet, byte[] data, int offset, int length);

    File createTempFile() throws PlatformException;

    File createTempFile(String dir) throws PlatformException;

    File[] listRootDirectories();

    RandomAccessFile createPreallocatedFile(String path, long size) throws IOException;
}
