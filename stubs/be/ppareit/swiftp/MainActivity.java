package be.ppareit.swiftp;

import android.app.Activity;

/**
 * Stand-in for the Wi-Fi FTP server's screen (SwiFTP), which no package registry serves: the FTP
 * server is another program, so this is an empty activity the client can open.
 */
public class MainActivity extends Activity {
}
