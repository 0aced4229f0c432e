/*
 * Socket_Client subclass whose read and write hooks are all empty, so any received text and bytes
 * are dropped.
 */
package com.pelbevex.tool;

import velbetor.lib.Socket_Client;

public class MyStreamClient extends Socket_Client {

  protected MyStreamClient(String ip, int port, int timeout, int pktSize) {
    super(ip, port, timeout, pktSize);
  }
  

  @Override
  public void parse_read(String r_msg) {
  }
  
  @Override
  public void parse_read(byte[] bytes) {
  }

  @Override
  public void parse_write() {
  }
}
