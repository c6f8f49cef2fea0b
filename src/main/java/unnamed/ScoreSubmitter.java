/*
 * Sends one form-encoded POST to the score server on a background thread and keeps the outcome in
 * static fields for the UI to poll. start records the action, resets the flags and launches a
 * thread on the single instance. run calls sendRequest and sets finished last; after that,
 * getResponse returns the server's text and isSucceeded reports whether the request worked. Any
 * failure replaces the response with localized text 61 and sets succeeded to false. start sets
 * running, and only stop clears it.
 */
package unnamed;

import boot.CarM;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ScoreSubmitter implements Runnable
{
    /**
     * Built once from the PartnerID application property, with a default used when the property is
     * absent.
     */
    private static final String serverUrl;
    private static boolean succeeded;
    private static int action;
    /**
     * Volatile and written last in run, so a thread that reads it as true also sees the response
     * and succeeded values written before it.
     */
    private static volatile boolean finished;
    private static String response;
    private static ScoreSubmitter instance;
    private static boolean running;
    
    static {
        String partnerId;
        if ((partnerId = CarM.instance.getAppProperty("PartnerID")) == null) {
            partnerId = "p000";
        }
        serverUrl = "http://scores.example/" + partnerId + "-rush/japi.aspx";
        succeeded = true;
        action = 0;
        finished = false;
        response = "";
        ScoreSubmitter.running = false;
    }
    
    public static boolean isRunning() {
        return ScoreSubmitter.running;
    }
    
    public static void stop() {
        ScoreSubmitter.running = false;
    }
    
    public ScoreSubmitter() {
        ScoreSubmitter.instance = this;
    }
    
    /** Form-encodes a value: UTF-8 bytes, with all but letters, digits and -_.* as %XX. */
    private static String encode(final String s) throws IOException {
        final StringBuffer sb = new StringBuffer();
        final byte[] bytes = s.getBytes("UTF-8");
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns negative Java bytes into 0 to 255, so b >> 4 and b & 0xF both index
            // the 16-digit table. For example, é is UTF-8 C3 A9 and becomes %C3%A9, and a space
            // becomes %20.
            final int b = bytes[i] & 0xFF;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.*".indexOf(b) >= 0) {
                sb.append((char)b);
            }
            else {
                sb.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 0xF));
            }
        }
        return sb.toString();
    }
    
    /**
     * Every request sends gid, g_act, user name and phone. Action 4 adds the score, a hash of
     * scoreKey:score and the current time, then falls into 5, which adds the table. Both fall into
     * 0 to 3, which add the password; any other action sends none of these. lang always ends the
     * body.
     */
    private static void sendRequest(final int act) throws IOException {
        InputStream in = null;
    	OutputStream out = null;
    	HttpConnection http = null;
        try {
            ScoreSubmitter.response = "";
            http = (HttpConnection)Connector.open(ScoreSubmitter.serverUrl);
            
            final StringBuffer body = new StringBuffer().append("gid=Rush&").append("g_act=").append(act).append("&");
            body.append("user_name=").append(encode(Profile.userName)).append("&");
            body.append("phone=").append(encode(Profile.phone)).append("&");
            switch (act) {
                case 4: {
                	body.append("score=").append(GameState.score).append("&");
                	body.append("md5_score=").append(Md5.hash(Profile.scoreKey + ":" + GameState.score)).append("&");
                	body.append("date_time=").append(System.currentTimeMillis()).append("&");
                }
                // fall through: a score submission also sends the table and the password
                case 5: {
                	body.append("table=").append(Profile.tableNames[Profile.tableIndex]).append("&");
                }
                case 0:
                case 1:
                case 2:
                case 3: {
                	body.append("pass=").append(encode(Profile.password)).append("&");
                    break;
                }
                default:
                    break;
            }
            body.append("lang=").append(Utils.language);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            http.setRequestMethod("POST");
            (out = http.openOutputStream()).write(body.toString().getBytes());
            out.flush();
            // A non-200 status counts as failure; the return still runs the finally block that
            // closes the streams and connection.
            if (http.getResponseCode() != HttpConnection.HTTP_OK) {
                ScoreSubmitter.response = Utils.formatText(Utils.getText(61));
                ScoreSubmitter.succeeded = false;
                return;
            }
            in = http.openInputStream();
            final InputStreamReader inputStreamReader = new InputStreamReader(in, "UTF-8");
            final StringBuffer text = new StringBuffer();
            int read;
            // Reads the whole reply one char at a time until the end of the stream.
            while ((read = inputStreamReader.read()) != -1) {
                text.append((char)read);
            }
            ScoreSubmitter.response = text.toString();
        }
        catch (Exception ex) {
            ScoreSubmitter.response = Utils.formatText(Utils.getText(61));
            ScoreSubmitter.succeeded = false;
            ex.printStackTrace();
        }
        finally {
            // close can throw an IOException out of this method; run catches it.
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            if (http != null) {
                http.close();
            }
        }
    }
    
    public final void run() {
        // Lowers its own priority so the game thread is favored while the request runs.
        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
        try {
            sendRequest(ScoreSubmitter.action);
        }
        catch (Exception ex) {
            ScoreSubmitter.succeeded = false;
            ScoreSubmitter.response = Utils.formatText(Utils.getText(61));
            ex.printStackTrace();
        }
        ScoreSubmitter.finished = true;
    }
    
    /**
     * Reuses one instance but starts a new thread on each call. The flags are reset first, so
     * pollers do not see the previous result as finished.
     */
    public static final void start(final int action) {
        if (ScoreSubmitter.instance == null) {
            new ScoreSubmitter();
        }
        ScoreSubmitter.succeeded = true;
        ScoreSubmitter.action = action;
        ScoreSubmitter.finished = false;
        ScoreSubmitter.running = true;
        new Thread(ScoreSubmitter.instance).start();
    }
    
    public static synchronized boolean isFinished() {
        return ScoreSubmitter.finished;
    }
    
    /**
     * Until the request finishes, returns localized text 18 instead of a partial response.
     */
    public static final synchronized String getResponse() {
        if (ScoreSubmitter.finished) {
            return ScoreSubmitter.response;
        }
        return Utils.formatText(Utils.getText(18));
    }
    
    public static final synchronized int getAction() {
        return ScoreSubmitter.action;
    }
    
    public static final synchronized boolean isSucceeded() {
        return ScoreSubmitter.succeeded;
    }
}
