/*
 * Contract for a UDP client that is set up, sends text, receives datagrams and is closed.
 */
package com.platform.net.udp;

import java.io.IOException;
import java.net.SocketException;

/**
 * UDP client interface
 */
public interface IUDPClient {
    public void init() throws SocketException;
    
    public void send(String msg) throws IOException;
    
    public void receive() throws IOException;
    
    public void close();
}
