/*
 * Stand-in for the product's server (the maker's, not served): one process on loopback that plays
 * the parts of it that this project talks to. Each part registers its contexts in main.
 * Port: -Dstandin.port (default 9300).
 */
package com.norbevia.standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import com.norbevia.standin.vis.GalleryServiceHost;
import com.sun.net.httpserver.HttpServer;

public class StandInServer
{
	public static void main(String[] args) throws IOException
	{
		int port = Integer.getInteger("standin.port", 9300);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		GalleryServiceHost.register(server);
		com.norbevia.standin.bi.BIServicesHandler.register(server);
		com.norbevia.standin.cm.SoapContentManagerHandler.register(server);
		server.start();
		System.out.println("Stand-in server on http://127.0.0.1:" + server.getAddress().getPort());
	}
}
