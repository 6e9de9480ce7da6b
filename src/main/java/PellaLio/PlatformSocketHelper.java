/*
 * Implements platform socket, datagram and file operations with standard java.net and java.io
 * calls. Buffer sizes of 2048 or less are ignored, which leaves the socket's own size in place.
 * Broadcast is reported as not allowed, and datagram sockets bind to the given address and port
 * while stayAlive is not used.
 */
package PellaLio;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

class PlatformSocketHelper implements PlatformSocketOps
{
    @Override
    public boolean isBroadcastAllowed(DatagramSocket socket)
    {
        return false;
    }

    @Override
    public void setSocketReceiveBuffer(Socket socket, int size) throws SocketException
    {
        // Sizes of 2048 or less, including zero and negative values, leave the socket unchanged
        // rather than reaching setReceiveBufferSize.
        if (size > 2048)
            socket.setReceiveBufferSize(size);
    }

    @Override
    public void setSocketSendBuffer(Socket socket, int size) throws SocketException
    {
        if (size > 2048)
            socket.setSendBufferSize(size);
    }

    @Override
    public DatagramSocket createDatagramSocket(InetAddress bindAddress, int port, boolean stayAlive) throws IOException
    {
        return new DatagramSocket(port, bindAddress);
    }

    @Override
    public void connectDatagramSocket(DatagramSocket socket, InetAddress address, int port) throws IllegalArgumentException, SecurityException
    {
        socket.connect(address, port);
    }

    @Override
    public void setDatagramReceiveBuffer(DatagramSocket socket, int size) throws SocketException
    {
        if (size > 2048)
            socket.setReceiveBufferSize(size);
    }

    @Override
    public void setDatagramSendBuffer(DatagramSocket socket, int size) throws SocketException
    {
        if (size > 2048)
            socket.setSendBufferSize(size);
    }

    @Override
    public void setPacketData(DatagramPacket packet, byte[] data, int offset, int length)
    {
        packet.setData(data, offset, length);
    }

    @Override
    public File createTempFile() throws PlatformException
    {
        return createTempFile(null);
    }

    @Override
    public File createTempFile(String dir) throws PlatformException
    {
        try
        {
            File parent = null;
            // A null, empty or nonexistent directory falls back to the system's default temporary
            // directory.
            if (dir != null && dir.length() > 0)
            {
                parent = new File(dir);
                if (!parent.exists())
                    parent = null;
            }
            // With a null suffix, File.createTempFile uses ".tmp", so names look like ipw followed
            // by generated digits and .tmp.
            return File.createTempFile("ipw", null, parent);
        }
        catch (IOException e)
        {
            // The IOException is converted to a PlatformException with code 285 and a description
            // of the cause.
            throw new PlatformException(285, "Error creating temporary file: " + PlatformException.describe(e));
        }
    }

    @Override
    public File[] listRootDirectories()
    {
        return File.listRoots();
    }

    @Override
    public RandomAccessFile createPreallocatedFile(String path, long size) throws IOException
    {
        RandomAccessFile file = new RandomAccessFile(path, "rw");
        try {
            // seek alone does not grow the file; setLength then sets it to size, and the file
            // pointer is left at the end.
            file.seek(size);
            file.setLength(size);
        } catch (IOException e) {
            // The file is closed before the exception is rethrown, so a failed resize does not
            // leave the handle open.
            file.close();
            throw e;
        }
        return file;
    }
}
