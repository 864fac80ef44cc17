package app.logging;

import app.cleaner.callbacks.LogServiceTask;

import debug.LifecycleDebug;

import background.BackgroundTasks;

import android.content.Context;
import android.net.TrafficStats;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

/**
 * log* and debug* methods fill mainQueue. runMainLoop formats each entry into fileQueue, and also
 * into remoteQueue when it is remote. runFileLoop and runRemoteLoop drain those two queues.
 */
public abstract class Logger {

    // diventa true quando l'app va in crash: in quel caso i cicli non vengono riavviati
    public static volatile boolean crashed = false;

    public static volatile boolean mainLoopActive = false; // indica se il ciclo del log è attivo
    public static volatile boolean fileLoopActive = false; // indica se il ciclo del file è attivo
    public static volatile boolean remoteLoopActive = false; // indica se il ciclo del web è attivo

    public static volatile boolean mainLoopStop = false; // se metto a true, ciclo del log si ferma
    public static volatile boolean fileLoopStop = false; // se metto a true, ciclo del file si ferma
    public static volatile boolean remoteLoopStop = false; // se metto a true, ciclo del web si ferma

    public static boolean fileReady = false; // se sappiamo quale è il file di log, mettiamo a true
    public static volatile boolean mainFinished = false; // diventa true quando MainLoop ha finito di processare
    public static boolean logStarted = false;
    public static boolean shouldSendAfterDeath = false; // manda il log anche senza crash

    // queste sono le uniche tre code utilizzate
    public static final ConcurrentLinkedQueue<LogEntry> mainQueue = new ConcurrentLinkedQueue<>();
    public static final ConcurrentLinkedQueue<String> fileQueue = new ConcurrentLinkedQueue<>();
    public static final ConcurrentLinkedQueue<String> remoteQueue = new ConcurrentLinkedQueue<>();

    // patterns for processing stack traces (compiled once)
    public static final Pattern lambdaPattern = Pattern.compile("\\.\\$r8\\$lambda\\$.+?(?=\\()");
    /**
     * Removes the marker together with any trailing digits.
     */
    public static final Pattern syntheticPattern = Pattern.compile("\\$\\$ExternalSyntheticLambda\\d*");
    public static final Pattern d8Pattern = Pattern.compile("D8\\$\\$SyntheticClass:");

    // possibili indirizzi.
    public static final URL serverUrl;
    public static final URL longServerUrl;

    static {
        // If either URL fails to parse, both stay null.
        URL sU, lU;
        try {
            // The system property mylog.server points both at another collector, a local one for example.
            String server = System.getProperty("mylog.server", "https://www.logcollector.example/");
            sU = new URL(server + "rec2.php");
            lU = new URL(server + "rec2long.php");
        } catch (Exception ignored) {
            sU = null;
            lU = null;
        }
        serverUrl = sU;
        longServerUrl = lU;
    }

    // invia l'intero file di log al server come multipart
    public static void uploadLogFile() {
        // Tags this thread's sockets for traffic statistics; the long thread id is cut to int.
        TrafficStats.setThreadStatsTag((int) Thread.currentThread().getId());

        try {
            // A fresh random UUID per upload is the multipart boundary.
            String separatore = UUID.randomUUID().toString();
            HttpsURLConnection connessione = (HttpsURLConnection) longServerUrl.openConnection();
            connessione.setConnectTimeout(5000);
            // indico al server che invio un file di grandi dimensioni
            connessione.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + separatore);
            connessione.setRequestMethod("POST");
            connessione.setDoOutput(true);
            connessione.connect();

            try (
                    OutputStream outputStream = connessione.getOutputStream();
                    BufferedInputStream InputBuffer = new BufferedInputStream(new FileInputStream(LogSupport.logFile))) {

                // The whole file is loaded into one array sized by its length. Its bytes are sent
                // still XORed with 0xFF, as writeToFile stored them.
                byte[] file = new byte[(int) LogSupport.logFile.length()];
                // leggo dal buffer e trasferisco i contenuti binari nell'array di bytes
                //noinspection ResultOfMethodCallIgnored
                InputBuffer.read(file);

                String primaParte = "--" + separatore + "\r\nContent-Disposition: form-data; name=p1\r\nContent-Type: application/octet-stream\r\nContent-Transfer-Encoding: binary\r\n\r\n";
                outputStream.write(primaParte.getBytes());
                outputStream.flush();

                // scrivo i contenuti nella connessione
                outputStream.write(file);
                outputStream.flush();

                outputStream.write("\r\n".getBytes());
                outputStream.flush();

                String secondaParte = "--" + separatore + "--\r\n";
                outputStream.write(secondaParte.getBytes());//manca flush ma chiudo tutto
            }

            StringBuilder sb = new StringBuilder();
            String line;

            try (BufferedReader inputBuffer = new BufferedReader(new InputStreamReader(connessione.getInputStream(), "UTF-8"))) {
                while ((line = inputBuffer.readLine()) != null) {
                    sb.append(line.trim());
                }
            }

            // se qualcosa mi è tornato indietro, lo metto nei log di debug.
            if (sb.length() != 0) {
                Log.i("applog", "response: " + sb);
            }

            connessione.disconnect();
        } catch (Exception e) {
            Log.e("applog", LogSupport.stackTraceToString(e));
        }
    }

    // va chiamato solo all'interno di un thread in background.
    // si occupa di mandare il log al sito, ma NON di attivare i cicli
    public static void runRemoteLoop() {

        // assegna un tag al traffico di rete del thread
        TrafficStats.setThreadStatsTag((int) Thread.currentThread().getId());

        // Starting clears any earlier stop request, so a stop only counts once the loop has
        // started.
        remoteLoopStop = false;

        try {
            while (!remoteLoopStop) {

                remoteLoopActive = true;

                try {
                    Thread.sleep(200L);
                } catch (Exception ignored) {
                }

                while (!remoteQueue.isEmpty()) {
                    String s = remoteQueue.poll();
                    sendToServer(s);
                }
            }

            // svuoto quello che è rimasto in coda
            while (!remoteQueue.isEmpty()) {
                String s = remoteQueue.poll();
                sendToServer(s);
            }

            remoteLoopActive = false;

        } catch (Exception e) {
            // After a crash no replacement is started. Otherwise the error goes to the file queue
            // and LogServiceTask(2) is started.
            if (!crashed) {
                fileQueue.add(LogSupport.timeFormat.format(new Date()) + " ERRORE-" + LogSupport.stackTraceToString(e));
                BackgroundTasks.start(new LogServiceTask(2), "MyLogService_cicloWeb");
            }
        }
    }

    // questo metodo ha il compito di ordinare i log per data (e ora) e di inviarli nel prossimo cicloLog (NON lo attiva lui!)
    public static void runMainLoop() {
        // mainFinished is reset here and set only at the normal end; runFileLoop waits for it.
        mainLoopStop = false;
        mainFinished = false;
        try {
            while (!mainLoopStop) {
                mainLoopActive = true;
                try {
                    Thread.sleep(200L);
                } catch (Exception ignored) {
                }
                while (!mainQueue.isEmpty()) {
                    synchronized (mainQueue) {
                        LogEntry s = mainQueue.poll();

                        // The time is the entry's creation time, not its processing time.
                        Date dataAttuale = new Date(s.timeMillis);
                        String stacktrace = s.exception == null ? "" : "-Stacktrace: " + LogSupport.stackTraceToString(s.exception);

                        if (s.remote) {
                            // The remote line has "###"-separated fields: prefix, 17-digit time,
                            // appId, level prefix with message and stack trace, sequence, and a
                            // closing "###".
                            remoteQueue.add(LogSupport.remotePrefix + "###" + LogSupport.fullDateFormat.format(dataAttuale) + "###" + LogSupport.appId + "###" + LifecycleDebug.levelPrefix(s.level) + s.message + stacktrace + "###" + s.sequence + "###");
                        }
                        fileQueue.add(LogSupport.timeFormat.format(dataAttuale) + LifecycleDebug.levelPrefix(s.level) + s.message + stacktrace);
                    }
                }
            }
            // Entries queued after the last drain are dropped, not written.
            mainQueue.clear();

            mainLoopActive = false;

            // indico agli altri cicli che devono fermarsi
            remoteLoopStop = true;
            fileLoopStop = true;
            mainFinished = true;
        } catch (Exception e) {
            if (!crashed) {
                // Error lines carry the fixed sequence 9999 instead of a counter value.
                remoteQueue.add(LogSupport.remotePrefix + "###" + LogSupport.fullDateFormat.format(new Date()) + "###" + LogSupport.appId + "### ERRORE-" + LogSupport.stackTraceToString(e) + "###" + "9999" + "###");
                fileQueue.add(LogSupport.timeFormat.format(new Date()) + " ERRORE-" + LogSupport.stackTraceToString(e));
                BackgroundTasks.start(new LogServiceTask(1), "MyLogService_cicloMain");
            }
        }
    }

    public static void sendToServer(String dalWeb) {
        // vengono rimossi questi perché nei log non è necessario
        dalWeb = dalWeb.replace("com.examplesoft.", "");
        dalWeb = dalWeb.replace("com.sampleworks.", "");

        HttpsURLConnection urlConnection;

        byte[] info = dalWeb.getBytes();

        // i messaggi brevi vengono offuscati invertendo i bit
        if (info.length < 10000) {
            for (int i = 0; i < info.length; i++) {
                info[i] ^= 0xFF;
            }
        }

        // se non riesce a mandarlo, riprova una volta
        for (int tentativo = 0; tentativo < 2; tentativo++) {

            // Base64.DEFAULT breaks lines every 76 characters. URL encoding then escapes the
            // newlines along with '+', '/' and '='.
            String to_send = Base64.encodeToString(info, Base64.DEFAULT);

            String p1;
            try {
                p1 = URLEncoder.encode(to_send, "UTF-8");
            } catch (Exception e) {
                // This queues a remote entry, which later comes back through this method.
                Logger.logRemoteException("WARNING: error encoding url", e);
                continue; // riprova
            }

            try {
                // This uses the same size test as the XOR step: masked messages go to serverUrl,
                // long plain ones to longServerUrl.
                urlConnection = (HttpsURLConnection) (info.length < 10000 ? serverUrl : longServerUrl).openConnection();

                urlConnection.setConnectTimeout(5000);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");

                try (OutputStream os = urlConnection.getOutputStream()) {
                    String p1_text = "p1=";
                    os.write(p1_text.getBytes());
                    os.write(p1.getBytes());
                }

                StringBuilder sb = new StringBuilder();
                String line;
                try (BufferedReader inputBuffer = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"))) {
                    while ((line = inputBuffer.readLine()) != null) {
                        sb.append(line.trim());
                    }
                }

                if (sb.length() != 0) {
                    // The server reply is logged locally only.
                    debugMessage("dal sito: " + sb);
                }

                // nessun errore, ho finito
                urlConnection.disconnect();
                return;
            } catch (Exception e) {
                // avviso di aver fatto un errore di connessione
                Logger.logMessage("WARNING: url connection error: tentativo: " + (tentativo + 1) + " " + e.getMessage());
            }

            // nel caso di errore di connessione, aspetto mezzo secondo prima di riprovare
            try {
                // The pause also follows the second failed attempt.
                Thread.sleep(500L);
            } catch (Exception ignored) {
            }
        }
    }

    // ciclo che controlla la coda del file.
    public static void runFileLoop(Context context) {
        // As in the other loops, starting clears a stop requested earlier.
        fileLoopStop = false;
        try {
            while (!fileLoopStop) {
                fileLoopActive = true;
                try {
                    Thread.sleep(200L);
                } catch (Exception ignored) {
                }

                while (!fileQueue.isEmpty()) {
                    String s = fileQueue.poll();
                    writeToFile(context, s);
                }
            }
            while (!fileQueue.isEmpty()) {
                String s = fileQueue.poll();
                writeToFile(context, s);
            }
            // Blocks until runMainLoop ends normally; no main loop output can reach fileQueue
            // after that.
            while (!mainFinished) {
                try {
                    Thread.sleep(100L);
                } catch (Exception ignored) {
                }
            }

            // A crash always starts LogServiceTask(3); without a crash, it starts only when
            // shouldSendAfterDeath is set.
            if (crashed) {
                // mando il log dopo il crash
                BackgroundTasks.start(new LogServiceTask(3), "sendLogDopoLaMorte");
            } else {
                if (shouldSendAfterDeath) {
                    BackgroundTasks.start(new LogServiceTask(3), "sendLogDopoLaMorte");
                }
            }
            BackgroundTasks.finish();
        } catch (Exception e) {
            Log.e("applog", "straminchia, cicloLog abortito");
            // Unless crashed, the error is sent remotely because the file path failed, and this
            // loop restarts through LogTask kind 1.
            if (!crashed) {
                remoteQueue.add(LogSupport.remotePrefix + "###" + LogSupport.fullDateFormat.format(new Date()) + "###" + LogSupport.appId + "### ERRORE-" + LogSupport.stackTraceToString(e) + "###" + "9999" + "###");
                BackgroundTasks.start(new LogTask(context, 1), "MyLogService_cicloFile");
            }
        }
    }

    /**
     * Every entry method locks the Logger class, which also serializes LogEntry.count. log*
     * methods use level 1 and debug* methods use level 2.
     */
    public static synchronized void logStackTrace() {
        mainQueue.add(new LogEntry(1,System.currentTimeMillis(), captureCallerStack(), null, true));
    }

    public static synchronized void logMessage(String messaggio) {
        mainQueue.add(new LogEntry(1,System.currentTimeMillis(), messaggio, null, false));
    }

    public static synchronized void logException(String s, Exception ecc) {
        mainQueue.add(new LogEntry(1,System.currentTimeMillis(), s, ecc, false));
    }

    // come logMessage, ma inviato anche al server
    public static synchronized void logRemoteMessage(String messaggio) {
        mainQueue.add(new LogEntry(1,System.currentTimeMillis(), messaggio, null, true));
    }

    // come logException, ma inviato anche al server
    public static synchronized void logRemoteException(String text, Exception ecc) {
        mainQueue.add(new LogEntry(1,System.currentTimeMillis(), text, ecc, true));
    }

    public static synchronized void debugStackTrace() {
        mainQueue.add(new LogEntry(2,System.currentTimeMillis(), captureCallerStack(), null, false));
    }

    public static synchronized void debugMessage(String messaggio) {
        mainQueue.add(new LogEntry(2,System.currentTimeMillis(), messaggio, null, false));
    }

    public static synchronized void debugRemoteStackTrace() {
        mainQueue.add(new LogEntry(2,System.currentTimeMillis(), captureCallerStack(), null, true));
    }

    public static synchronized void debugRemoteMessage(String messaggio) {
        mainQueue.add(new LogEntry(2,System.currentTimeMillis(), messaggio, null, true));
    }

    // i nomi usati dai frammenti, ognuno al livello che intende
    public static void trace() {
        debugStackTrace();
    }

    public static void traceLifecycle() {
        debugStackTrace();
    }

    public static void verbose(String messaggio) {
        debugMessage(messaggio);
    }

    public static void debug(String messaggio) {
        debugMessage(messaggio);
    }

    public static void info(String messaggio) {
        logMessage(messaggio);
    }

    public static void error(String messaggio) {
        logMessage(messaggio);
    }

    public static void warning(String text, Exception ecc) {
        logRemoteException(text, ecc);
    }

    // raccoglie i dati del chiamante
    public static synchronized String captureCallerStack() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        StringBuilder callerStack = new StringBuilder();
        // Upper index is 6, clamped to the last frame. A 10-frame stack yields frames 6, 5, 4, and
        // a 6-frame stack yields 5, 4. With fewer than 5 frames, none is taken. Lower frames
        // belong to the capture and to this logger's methods.
        int endIndex = 6 > (stack.length - 1) ? stack.length - 1 : 6;

        // Walks downward so the outermost caller comes first, each frame followed by "->:". Frames
        // from com.google.android.gms are skipped.
        for (int i = endIndex; i >= 4; i--) {
            String className = stack[i].getClassName();
            if (!className.startsWith("com.google.android.gms")) {
                callerStack.append(stack[i]).append("->:");
            }
        }
        return cleanStackTrace(callerStack.toString());
    }

    // ripulisce lo stacktrace dai pacchetti inutili al debug e dai nomi sintetici di R8/D8
    public static String cleanStackTrace(String stackString) {
        // Input must end with "->:". The last three characters are cut unchecked, so a string
        // shorter than 3 throws StringIndexOutOfBoundsException.
        stackString = stackString.replace(LogSupport.packagePrefix + ".", "");
        stackString = stackString.replace("com.examplesoft.admob.", "");
        stackString = stackString.replace("com.examplesoft.mylog.", "");

        stackString = stackString.replace("androidx.fragment.app.", "");

        stackString = stackString.replace("android.app.", "");
        stackString = stackString.replace("com.google.android.material.navigation.", "");
        stackString = stackString.replace("Unknown Source:0", "");

        // [1]
        stackString = lambdaPattern.matcher(stackString).replaceAll("");

        // [2]
        stackString = syntheticPattern.matcher(stackString).replaceAll("");

        // [3]
        stackString = d8Pattern.matcher(stackString).replaceAll("");

        // tolgo l'ultimo separatore "->:"
        return stackString.substring(0, stackString.length() - 3);
    }

    // mette la stringa in input sul file.
    public static void writeToFile(Context context, String s) {
        // attivo una guardia sul fatto che il file non sia stato trovato
        if (!fileReady) {
            // The file is chosen once per process. It is named after the day it is first needed
            // (yyyyMMdd.txt) and kept past midnight. App external storage is tried first, internal
            // storage when that is unavailable.
            prepareFile:
            {
                // recupero le informazioni necessarie sul file di log e lo creo
                File niceDirectory = context.getExternalFilesDir(null);

                if (niceDirectory == null) {
                    niceDirectory = context.getFilesDir();
                }

                LogSupport.logFile = new File(niceDirectory, LogSupport.fileNameDateFormat.format(new Date()) + ".txt");

                boolean fileAlreadyExists = LogSupport.logFile.exists();

                // An existing file for the same day is appended to, not replaced.
                if (!fileAlreadyExists) {
                    try {
                        boolean isFileCreated = LogSupport.logFile.createNewFile();

                        // On failure fileReady stays false and the next call tries again; the
                        // append below still runs.
                        if (!isFileCreated) {
                            // posso poco se non far sapere questo errore.
                            logMessage("ERRORE GRAVISSSIMO 1: impossibile creare il file di log");
                            break prepareFile;
                        }
                    } catch (IOException e) {
                        logException("ERRORE GRAVISSIMO 2", e);
                        break prepareFile;
                    }
                }

                fileReady = true;
            }
        }

        String msg = s + "\n";

        // apro il file in scrittura. Se mancava lo crea lui in automatico.
        try (OutputStream os = new FileOutputStream(LogSupport.logFile, true /*append*/)) {
            byte[] info = msg.getBytes();

            // offusco il contenuto invertendo i bit
            for (int i = 0; i < info.length; i++) {
                info[i] ^= 0xFF;
            }
            os.write(info);
        } catch (Exception e) {
            Log.e("applog", "li stramorti toi scriviSuFileWithCalm");
            // The error goes through mainQueue and returns here as another line.
            logException("ERRORE GRAVISSIMO 3", e);
        }
    }
}
