package egcodes.com.speedtest;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norteto.internet.speed.meter.internetspeedmeter.internetspeedtest.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/*
 * Stand-in for the bundled speed test module (not served by any registry): measures ping, download
 * and upload against the server that R.string.speed_test_server names (SpeedTestServer here).
 */
public class MainActivity extends AppCompatActivity {
    static final int DOWNLOAD_BYTES = 4 * 1024 * 1024;
    static final int UPLOAD_BYTES = 2 * 1024 * 1024;
    Button startButton;
    TextView statusText;
    TextView pingText;
    TextView downloadText;
    TextView uploadText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout screen = new LinearLayout(this);
        screen.setOrientation(LinearLayout.VERTICAL);
        startButton = new Button(this);
        startButton.setText("Start");
        statusText = new TextView(this);
        pingText = new TextView(this);
        downloadText = new TextView(this);
        uploadText = new TextView(this);
        for (View view : new View[]{startButton, statusText, pingText, downloadText, uploadText}) {
            screen.addView(view);
        }
        showResults("-", "-", "-");
        setContentView(screen);
        startButton.setOnClickListener(view -> startTest());
    }

    void startTest() {
        startButton.setEnabled(false);
        statusText.setText("Testing...");
        showResults("-", "-", "-");
        String server = getString(R.string.speed_test_server);
        new Thread(() -> {
            try {
                long start = System.nanoTime();
                transfer(server + "ping", 0);
                String ping = String.format(Locale.US, "%.1f", (System.nanoTime() - start) / 1e6);
                runOnUiThread(() -> showResults(ping, "-", "-"));
                String download = mbits(DOWNLOAD_BYTES, transfer(server + "download?bytes=" + DOWNLOAD_BYTES, 0));
                runOnUiThread(() -> showResults(ping, download, "-"));
                String upload = mbits(UPLOAD_BYTES, transfer(server + "upload", UPLOAD_BYTES));
                runOnUiThread(() -> {
                    showResults(ping, download, upload);
                    statusText.setText("Done");
                    startButton.setEnabled(true);
                });
            } catch (IOException e) {
                runOnUiThread(() -> {
                    statusText.setText("Test failed: " + e);
                    startButton.setEnabled(true);
                });
            }
        }).start();
    }

    void showResults(String ping, String download, String upload) {
        pingText.setText("Ping: " + ping + " ms");
        downloadText.setText("Download: " + download + " Mbit/s");
        uploadText.setText("Upload: " + upload + " Mbit/s");
    }

    /** Sends uploadBytes (a GET when 0), reads the whole answer and returns the seconds it took. */
    static double transfer(String address, int uploadBytes) throws IOException {
        long start = System.nanoTime();
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            if (uploadBytes > 0) {
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(uploadBytes);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(new byte[uploadBytes]);
                }
            }
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[65536];
                while (in.read(buffer) != -1) {
                    // drain
                }
            }
        } finally {
            connection.disconnect();
        }
        return (System.nanoTime() - start) / 1e9;
    }

    static String mbits(int bytes, double seconds) {
        return String.format(Locale.US, "%.1f", bytes * 8 / seconds / 1e6);
    }
}
