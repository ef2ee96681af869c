/*
 * Keeps a TCP connection to port 13122 on the Wi-Fi DHCP server address for one client session.
 * Each line it receives goes to the service's mock location provider, and a byte is written back
 * after every read. The loop runs while service.requestId equals the session number, so changing
 * requestId ends it after the current blocking call or sleep. Each attempt reconnects, enables
 * mocking if needed and shows the foreground notification while connected. Any failure closes the
 * socket, may disable mocking, and waits before retrying.
 */
package com.jalberia.gpstether;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.PowerManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Locale;

class WifiClientTask extends AsyncTask<Void, Void, Void> {
    final GPSTetherClientService service;

    private int session;

    public WifiClientTask(GPSTetherClientService callingService, int connectionSession) {
        service = callingService;
        session = connectionSession;
    }

    @Override
    protected Void doInBackground(Void... unused) {
        PowerManager powerManager = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GPSTetherClientServiceThread");
        int failedConnectionCount = 0;
        Socket tcpClientSocket = null;

        // The partial wake lock covers the whole retry loop, sleeps included, and is released only
        // after the session ends.
        wakeLock.acquire();

        while (service.requestId == session) {
            try {
                service.stopForeground(true);
                tcpClientSocket = new Socket();
                // A read that gets no data for 5 s throws, which ends this connection and leads to
                // a reconnect; connect itself gives up after 4 s.
                tcpClientSocket.setSoTimeout(5000);
                // The int holds the address lowest byte first, so 0x0101A8C0 formats as
                // 192.168.1.1.
                int ipAddress = ((WifiManager) service.getSystemService(Context.WIFI_SERVICE)).getDhcpInfo().serverAddress;
                tcpClientSocket.connect(new InetSocketAddress(String.format(Locale.US,
                        "%d.%d.%d.%d",
                        (ipAddress & 0xff),
                        (ipAddress >> 8 & 0xff),
                        (ipAddress >> 16 & 0xff),
                        (ipAddress >> 24 & 0xff)), 13122), 4000);

                if (!service.clientConnector.mockEnabled){
                    service.clientConnector.enable();
                }

                service.startForeground(100, service.notification);

                OutputStream outputStream = tcpClientSocket.getOutputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(tcpClientSocket.getInputStream()));
                // Reset after each successful connection, so the backoff counts only consecutive
                // attempts since the last connect.
                failedConnectionCount = 0;

                while (service.requestId == session) {
                    String line = bufferedReader.readLine();

                    // Null lines and lines of two characters or fewer are skipped, not pushed.
                    if (line != null && line.length() > 2) {
                        service.clientConnector.pushLocation(line);
                    }

                    // One 0xFF byte follows every read, whether or not a line was pushed.
                    outputStream.write(0xFF);
                }

                tcpClientSocket.close();
            } catch (Exception e) {
            } finally {
                // Mocking stays on when requestId is -1; in every other case it is disabled once
                // the connection ends.
                if (service.requestId != -1 && service.clientConnector.mockEnabled){
                    service.clientConnector.disable();
                }

                if (tcpClientSocket != null) {
                    try {
                        tcpClientSocket.close();
                    } catch (Exception e) { }
                }

                // Backoff for a still-current session: failures 1 to 14 wait 4 s, and later ones
                // wait 10 s, with the count clamped at 15.
                if (service.requestId == session) {
                    failedConnectionCount++;

                    if (failedConnectionCount > 14) {
                        failedConnectionCount = 15;

                        try {
                            Thread.sleep(10000);
                        } catch (InterruptedException e) { }
                    }
                    else {
                        try {
                            Thread.sleep(4000); //4 seconds
                        } catch (InterruptedException e) { }
                    }
                }
            }
        }

        if (wakeLock.isHeld()) {
            wakeLock.release();
        }

        return null;
    }
}
