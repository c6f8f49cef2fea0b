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
    private static final String serverUrl;
    private static boolean succeeded;
    private static int action;
    private static volatile boolean finished;
    private static String response;
    private static ScoreSubmitter instance;
    private static boolean running;
    
    static {
        final String s = "http://scores.example/";
        String s2;
        if ((s2 = CarM.instance.getAppProperty("PartnerID")) == null) {
            s2 = "p000";
        }
        serverUrl = s + s2 + "-rush/japi.aspx";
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
    
    private static void sendRequest(final int n) throws IOException {
        InputStream in = null;
    	OutputStream out = null;
    	HttpConnection http = null;
        try {
            ScoreSubmitter.response = "";
            http = (HttpConnection)Connector.open(ScoreSubmitter.serverUrl);
            
            String rsp = new StringBuffer().append("gid=Rush&").append("g_act=").append(n).append("&").toString();
            rsp = new StringBuffer().append(rsp).append("user_name=").append(encode(Profile.userName)).append("&").toString();
            rsp = new StringBuffer().append(rsp).append("phone=").append(encode(Profile.phone)).append("&").toString();
            switch (n) {
                case 4: {
                	rsp = new StringBuffer().append(rsp).append("score=").append(GameState.score).append("&").toString();
                	rsp = new StringBuffer().append(rsp).append("md5_score=").append(Md5.hash(new StringBuffer().append(Profile.scoreKey).append(":").append(GameState.score).toString())).append("&").toString();
                	rsp = new StringBuffer().append(rsp).append("date_time=").append(System.currentTimeMillis()).append("&").toString();
                }
                // fall through: a score submission also sends the table and the password
                case 5: {
                	rsp = new StringBuffer().append(rsp).append("table=").append(Profile.tableNames[Profile.tableIndex]).append("&").toString();
                }
                case 0:
                case 1:
                case 2:
                case 3: {
                	rsp = new StringBuffer().append(rsp).append("pass=").append(encode(Profile.password)).append("&").toString();
                    break;
                }
                default:
                    break;
            }
            rsp = new StringBuffer().append(rsp).append("lang=").append(Utils.language).toString();
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            http.setRequestMethod("POST");
            (out = http.openOutputStream()).write(rsp.getBytes());
            out.flush();
            final int responseCode;
            if ((responseCode = http.getResponseCode()) != 200) {
                ScoreSubmitter.response = Utils.formatText(Utils.getText(61));
                ScoreSubmitter.succeeded = false;
                return;
            }
            in = http.openInputStream();
            final InputStreamReader inputStreamReader = new InputStreamReader(in, "UTF-8");
            int read;
            while ((read = inputStreamReader.read()) != -1) {
                ScoreSubmitter.response = new StringBuffer().append(ScoreSubmitter.response).append((char)read).toString();
            }
        }
        catch (Exception ex) {
            ScoreSubmitter.response = Utils.formatText(Utils.getText(61));
            ScoreSubmitter.succeeded = false;
            ex.printStackTrace();
        }
        finally {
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
        Thread.currentThread().setPriority(1);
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
