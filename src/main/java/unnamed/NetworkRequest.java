/*
 * Runs one server request as an HTTP POST on the calling thread. process waits out any retry delay
 * and builds the URL. sendRequest writes a binary body: a header, an optional cell and position
 * block, then the request's own fields. readResponse splits the binary reply into chunks and hands
 * each one to the listener. Failures go to the listener through fail, or through handleError to
 * requeue, which queues a copy with its counters carried over on RequestDispatcher. cancel may
 * come from another thread; handleKey checks byte progress under the watchdog that process
 * registers with TimerUtil.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

final class NetworkRequest
        implements KeyListener
{

    /**
     * Minimum gap between cell and position blocks is 600000 ms. Because lastCellDataTime is
     * static, every request shares this gap, and its starting value of -1 lets the first request
     * send a block.
     */
    private static int cellDataIntervalMs = 600000;
    private static long lastCellDataTime = -1L;
    private CellSource cellProvider;
    private int retries;
    /**
     * The retry delay grows by waitStep for each earlier attempt and is capped at maxWait; process
     * applies it.
     */
    private int waitStep;
    private int maxWait;
    /**
     * process puts this at the start of every request URL.
     */
    static String baseUrl;
    /**
     * The whole body is built here before sending so that Content-Length can be set; sendRequest
     * resets the buffer after copying it.
     */
    private final ByteArrayOutputStream buffer;
    private final DataOutputStream bodyWriter;
    /**
     * Sent as the last header boolean; both constructors set it to true.
     */
    private boolean firstRequest;
    ServerRequest request;
    private Listener listener;
    /**
     * Counts reply chunks already delivered to the listener; it is sent in each header and carried
     * into requeued copies.
     */
    private int chunksReceived;
    /**
     * Raised by requeue(true), cleared when a data chunk arrives, and compared with maxRetries by
     * handleError.
     */
    private int retryAttempts;
    /**
     * cancelled stops process and the read loops. aborted, set only by cancel(true), makes that
     * cancellation a requeue instead of a cancel notice. finished marks a reply that is complete
     * or already reported as failed.
     */
    boolean cancelled;
    boolean finished;
    private boolean aborted;
    /**
     * Time of the first error since the last delivered chunk, or -1 if none; a low-priority
     * request gives up once timeoutMillis has passed since then.
     */
    private long firstErrorTime;
    /**
     * Set once a send completes without an exception; it goes into later headers and is copied by
     * requeue.
     */
    private boolean sent;
    private HttpConnection connection;
    private DataOutputStream outputStream;
    DataInputStream inputStream;
    private CacheNode watchdog;
    /**
     * Holds the value bytesRead had at the last handleKey check; handleKey treats no growth since
     * then as a stall.
     */
    private int lastProgress;
    int bytesRead;
    /**
     * Requests at 50 and above are retried by count, lower ones by elapsed time; currentPriority
     * adds the requeue bump to the base.
     */
    private int basePriority;
    int currentPriority;
    /**
     * The standard base64 alphabet, filled by the static block: A to Z at 0 to 25, a to z at 26 to
     * 51, digits at 52 to 61, then + and /.
     */
    private static char base64Chars[] = new char[64];

    static
    {
        int i = 0;
        for (char c = 'A'; c <= 'Z'; c++)
        {
            base64Chars[i++] = c;
        }
        for (char c = 'a'; c <= 'z'; c++)
        {
            base64Chars[i++] = c;
        }
        for (char c = '0'; c <= '9'; c++)
        {
            base64Chars[i++] = c;
        }
        base64Chars[i++] = '+';
        base64Chars[i] = '/';
    }

    /**
     * A fresh request starts with all counters at zero and uses priority as both its base and
     * current priority.
     */
    NetworkRequest(ServerRequest request, CellSource cellSource, Listener listener, int priority)
    {
        this.retries = 0;
        this.waitStep = 3000;
        this.maxWait = 30000;
        this.buffer = new ByteArrayOutputStream(512);
        this.bodyWriter = new DataOutputStream(this.buffer);
        this.chunksReceived = 0;
        this.retryAttempts = 0;
        this.cancelled = false;
        this.finished = false;
        this.aborted = false;
        this.firstErrorTime = -1L;
        this.sent = false;
        this.lastProgress = 0;
        this.bytesRead = 0;
        this.request = request;
        this.listener = listener;
        this.basePriority = priority;
        this.currentPriority = priority;
        this.firstRequest = true;
        this.cellProvider = cellSource;
    }

    /**
     * Copy made by requeue. It keeps the request, listener, counters, sent flag, priorities and
     * firstErrorTime, but gets new buffers, no connection, and cleared cancel and finish flags.
     */
    private NetworkRequest(NetworkRequest request)
    {
        this.retries = 0;
        this.waitStep = 3000;
        this.maxWait = 30000;
        this.buffer = new ByteArrayOutputStream(512);
        this.bodyWriter = new DataOutputStream(this.buffer);
        this.chunksReceived = 0;
        this.retryAttempts = 0;
        this.cancelled = false;
        this.finished = false;
        this.aborted = false;
        this.firstErrorTime = -1L;
        this.sent = false;
        this.lastProgress = 0;
        this.bytesRead = 0;
        this.request = request.request;
        this.listener = request.listener;
        this.chunksReceived = request.chunksReceived;
        this.retryAttempts = request.retryAttempts;
        this.sent = request.sent;
        this.basePriority = request.basePriority;
        this.currentPriority = request.currentPriority;
        this.firstErrorTime = request.firstErrorTime;
        this.finished = false;
        this.firstRequest = true;
        this.cellProvider = request.cellProvider;
    }

    /**
     * With resend true, process requeues the request instead of calling requestCancelled. notify
     * wakes process from its retry or offline wait so the cancel takes effect right away.
     */
    public final void cancel(boolean resend)
    {
        if (resend)
        {
            this.aborted = true;
        }
        this.cancelled = true;
        synchronized (this)
        {
            notify();
        }
        Thread thread = new CancelThread(this);
        thread.start();
    }

    /**
     * Keeps the bump that requeue added: with base 10 and current 15, setPriority(20) gives
     * current 25.
     */
    public final void setPriority(int i)
    {
        int j = this.currentPriority - this.basePriority;
        this.basePriority = i;
        this.currentPriority = i + j;
    }

    /**
     * The whole exchange runs on the caller's thread, and the finally block releases the watchdog
     * and connection on every path.
     */
    public final void process()
    {
        // The watchdog limit is 45 s, or 90 s for request types 4 and 21.
        int i = 45000;
        byte byte0;
        if ((byte0 = this.request.getType()) == 4 || byte0 == 21)
        {
            i = 90000;
        }
        this.watchdog = TimerUtil.schedule(null, this, i);
        try
        {
            if (RequestDispatcher.connectionSuffix.equals("EmptySuffix"))
            {
                throw new IOException("Invalid Empty Network Configuration");
            }
            // Back-off before a retry: after 4 attempts the wait is min(4 * 3000, 30000) = 12000
            // ms, and 10 or more attempts wait the 30000 ms cap. cancel can cut the wait short
            // through notify.
            if (this.retryAttempts > 0)
            {
                int j;
                if ((j = Math.min(this.retryAttempts * this.waitStep, this.maxWait)) > 0)
                {
                    synchronized (this)
                    {
                        wait(j);
                    }
                }
            }
            if (!this.cancelled)
            {
                // The URL is baseUrl, then "/?sid=", then the session key, then the connection
                // suffix.
                StringBuffer url;
                (url = new StringBuffer(baseUrl)).append("/?sid=");
                url.append(RequestDispatcher.instance.sessionKey);
                url.append(RequestDispatcher.connectionSuffix);
                // Offline requests open no connection. After a 3 s wait the request writes its own
                // reply; its first byte becomes the reply type and the rest the payload, which is
                // delivered like one chunk followed by end of response. An empty offline reply
                // throws at this point and is reported with code -2.
                if (this.request.offline)
                {
                    NetworkRequest networkrequest;
                    synchronized (networkrequest = this)
                    {
                        try
                        {
                            networkrequest.wait(3000L);
                        }
                        catch (InterruptedException interruptedexception) { }
                    }
                    ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                    DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
                    networkrequest.request.writeOfflineResponse(dataoutputstream);
                    byte abyte0[] = bytearrayoutputstream.toByteArray();
                    bytearrayoutputstream.reset();
                    byte byte1 = abyte0[0];
                    byte payload[] = new byte[abyte0.length - 1];
                    System.arraycopy(abyte0, 1, payload, 0, abyte0.length - 1);
                    networkrequest.notifyResponse(byte1, payload);
                    networkrequest.notifyEnd();
                }
                else
                {

                    // Mode 3 is Connector.READ_WRITE, and true asks for timeout exceptions.
                    this.connection = (HttpConnection) Connector.open(url.toString(), 3, true);
                    if (!this.cancelled)
                    {
                        sendRequest();
                    }
                    // After sendRequest meets an error status, finished is already true, so no
                    // reply body is read.
                    if (!this.cancelled && !this.finished)
                    {
                        readResponse();
                    }
                }
            }
            // A cancel that ended the exchange without an exception is still reported or requeued
            // here.
            if (this.cancelled)
            {
                if (this.aborted)
                {
                    requeue(false);
                } else
                {
                    notifyCancelled();
                }
            }
        } catch (IOException e) {
            // An IOException that follows a cancel is not treated as a failure; it is reported as
            // a cancel or the request is requeued.
            if (this.cancelled)
            {
                if (this.aborted)
                {
                    requeue(false);
                } else
                {
                    notifyCancelled();
                }
            } else
            {
                // Network failures go to handleError, which decides between retrying and reporting
                // code -1.
                handleError((byte) -1, (new StringBuffer()).append(e.getClass().getName()).append(":").append(e.getMessage()).toString());
            }
        } catch (SecurityException e) {
            if (!this.cancelled)
            {
                String s = "NetworkRequest.process() exception: ";
                String s1;
                if ((s1 = e.getMessage()) == null || s1.length() == 0)
                {
                    s1 = e.toString();
                }
                if (s1 != null && s1.length() != 0)
                {
                    s =  s+ ": " +s1;
                }
                // Security failures are reported at once with code -127 and are not retried.
                fail((byte) -127, s, true);
            }
            else if (this.aborted)
            {
                requeue(false);
            } else
            {
                notifyCancelled();
            }
        } catch (Throwable throwable) {
            if (!this.cancelled)
            {
                String s2 = "NetworkRequest.process() exception: ";
                String s3;
                if ((s3 = throwable.getMessage()) == null || s3.length() == 0)
                {
                    s3 = throwable.toString();
                }
                if (s3 != null && s3.length() != 0)
                {
                    s2 = s2 + ": " + s3;
                }
                // Any other throwable, including an unsupported reply version from readResponse,
                // is reported with code -2 and not retried.
                fail((byte) -2, s2, true);
            }
            else if (this.aborted)
            {
                requeue(false);    // taken over while its streams were being closed: sent again, as on an IOException
            } else
            {
                notifyCancelled();
            }
        } finally {
            closeConnections();
        }
        
    }

    /**
     * The copy is queued rather than this object, so it restarts with fresh streams. The priority
     * bump is always 5 over the base and does not add up across requeues.
     */
    private void requeue(boolean countRetry)
    {
        if (countRetry)
        {
            this.retryAttempts++;
        }
        this.currentPriority = this.basePriority + 5;
        RequestDispatcher.instance.enqueue(new NetworkRequest(this));
    }

    private void sendRequest()
            throws IOException
    {

        // Header order: version byte 4, session id, request type, chunks already received, sent
        // flag, request protocol version, firstRequest.
        this.bodyWriter.writeByte(4);
        this.bodyWriter.writeInt(RequestDispatcher.sessionId);
        this.bodyWriter.writeByte(this.request.getType());
        this.bodyWriter.writeInt(this.chunksReceived);
        this.bodyWriter.writeBoolean(this.sent);
        this.bodyWriter.writeByte(this.request.getProtocolVersion());
        this.bodyWriter.writeBoolean(this.firstRequest);
        long l;
        // A cell and position block goes out at most once per interval; at other times a zero
        // count byte takes its place.
        if ((l = System.currentTimeMillis()) - NetworkRequest.lastCellDataTime > (long) cellDataIntervalMs)
        {
            // Cell info is gathered even when no own fix exists; without a fix only the zero count
            // is written.
            LocationInfo cellInfo = this.cellProvider.collectCellInfo();
            System.out.println(cellInfo.toString());
            Waypoint waypoint = this.cellProvider.fetchOwnFix();
            if (waypoint == null)
            {
                this.bodyWriter.writeByte(0);
            } else
            {
                // Counts the non-blank cell fields and sets the blank ones to null so the write
                // step below skips them.
                byte byte1 = 0;
                if (LocationInfo.isNotBlank(cellInfo.locationAreaCode))
                {
                    byte1++;
                } else
                {
                    cellInfo.locationAreaCode = null;
                }
                if (LocationInfo.isNotBlank(cellInfo.cellId))
                {
                    byte1++;
                } else
                {
                    cellInfo.cellId = null;
                }
                if (LocationInfo.isNotBlank(cellInfo.currentMcc))
                {
                    byte1++;
                } else
                {
                    cellInfo.currentMcc = null;
                }
                if (LocationInfo.isNotBlank(cellInfo.currentMnc))
                {
                    byte1++;
                } else
                {
                    cellInfo.currentMnc = null;
                }
                if (LocationInfo.isNotBlank(cellInfo.homeMcc))
                {
                    byte1++;
                } else
                {
                    cellInfo.homeMcc = null;
                }
                if (LocationInfo.isNotBlank(cellInfo.homeMnc))
                {
                    byte1++;
                } else
                {
                    cellInfo.homeMnc = null;
                }
                if (LocationInfo.isNotBlank(cellInfo.uniqueCellId))
                {
                    byte1++;
                } else
                {
                    cellInfo.uniqueCellId = null;
                }
                if (LocationInfo.isNotBlank(cellInfo.signalStrength))
                {
                    byte1++;
                } else
                {
                    cellInfo.signalStrength = null;
                }
                // With no usable cell field no block is sent, and lastCellDataTime is left as it
                // was so the next request tries again.
                if (byte1 == 0)
                {
                    this.bodyWriter.writeByte(0);
                } else
                {
                    lastCellDataTime = System.currentTimeMillis();
                    // The pair count is the cell fields, plus latitude and longitude, plus each
                    // optional fix value above -1. For example, three cell fields with only speed
                    // set give 3 + 2 + 1 = 6.
                    byte byte2 = (byte)(byte1 + 2);
                    if (waypoint.speed > -1)
                    {
                        byte2++;
                    }
                    if (waypoint.heading > -1)
                    {
                        byte2++;
                    }
                    if (waypoint.accuracy > -1)
                    {
                        byte2++;
                    }
                    if (waypoint.altitude > -1)
                    {
                        byte2++;
                    }
                    this.bodyWriter.writeByte(byte2);
                    System.out.println((new StringBuffer()).append("   WRITING CELL DATA - ").append(byte2).toString());
                    // Cell fields use keys 1 to 8; each pair is an int key followed by a UTF
                    // value, and every value is sent as a string.
                    if (cellInfo.locationAreaCode != null)
                    {
                        this.bodyWriter.writeInt(1);
                        this.bodyWriter.writeUTF(cellInfo.locationAreaCode.toString());
                    }
                    if (cellInfo.cellId != null)
                    {
                        this.bodyWriter.writeInt(2);
                        this.bodyWriter.writeUTF(cellInfo.cellId.toString());
                    }
                    if (cellInfo.currentMcc != null)
                    {
                        this.bodyWriter.writeInt(3);
                        this.bodyWriter.writeUTF(cellInfo.currentMcc.toString());
                    }
                    if (cellInfo.currentMnc != null)
                    {
                        this.bodyWriter.writeInt(4);
                        this.bodyWriter.writeUTF(cellInfo.currentMnc.toString());
                    }
                    if (cellInfo.homeMcc != null)
                    {
                        this.bodyWriter.writeInt(5);
                        this.bodyWriter.writeUTF(cellInfo.homeMcc.toString());
                    }
                    if (cellInfo.homeMnc != null)
                    {
                        this.bodyWriter.writeInt(6);
                        this.bodyWriter.writeUTF(cellInfo.homeMnc.toString());
                    }
                    if (cellInfo.uniqueCellId != null)
                    {
                        this.bodyWriter.writeInt(7);
                        this.bodyWriter.writeUTF(cellInfo.uniqueCellId.toString());
                    }
                    if (cellInfo.signalStrength != null)
                    {
                        this.bodyWriter.writeInt(8);
                        this.bodyWriter.writeUTF(cellInfo.signalStrength.toString());
                    }
                    // Fix keys are 12 for latitude, 13 longitude, 14 speed, 15 heading, 17
                    // accuracy and 16 altitude, written in that order.
                    this.bodyWriter.writeInt(12);
                    this.bodyWriter.writeUTF(Integer.toString(waypoint.latitude));
                    this.bodyWriter.writeInt(13);
                    this.bodyWriter.writeUTF(Integer.toString(waypoint.longitude));
                    if (waypoint.speed > -1)
                    {
                        this.bodyWriter.writeInt(14);
                        this.bodyWriter.writeUTF(Integer.toString(waypoint.speed));
                    }
                    if (waypoint.heading > -1)
                    {
                        this.bodyWriter.writeInt(15);
                        this.bodyWriter.writeUTF(Integer.toString(waypoint.heading));
                    }
                    if (waypoint.accuracy > -1)
                    {
                        this.bodyWriter.writeInt(17);
                        this.bodyWriter.writeUTF(Integer.toString(waypoint.accuracy));
                    }
                    if (waypoint.altitude > -1)
                    {
                        this.bodyWriter.writeInt(16);
                        this.bodyWriter.writeUTF(Integer.toString(waypoint.altitude));
                    }
                }
            }
        } else
        {
            this.bodyWriter.writeByte(0);
        }
        // The request's own fields follow the header and cell block in the same buffer.
        this.request.writeFields(this.bodyWriter);
        this.bodyWriter.flush();
        // Resetting the buffer leaves it empty for any later send from this object.
        byte abyte0[] = this.buffer.toByteArray();
        this.buffer.reset();
        this.connection.setRequestMethod("POST");
        this.connection.setRequestProperty("Content-Length", String.valueOf(abyte0.length));
        this.connection.setRequestProperty("User-Agent", "NaviClient");
        this.connection.setRequestProperty("Pragma", "no-cache");
        this.connection.setRequestProperty("Cache-Control", "no-store");
        this.connection.setRequestProperty("Accept", "application/octet-stream");
        // Sends Basic authorization with the base64 of user:password, encoded with the platform
        // default charset.
        if (RequestDispatcher.sendCredentials)
        {
            StringBuffer credentials;
            (credentials = new StringBuffer(128)).append(RequestDispatcher.authUser);
            credentials.append(":");
            credentials.append(RequestDispatcher.authPassword);
            String s = new String(base64Encode(credentials.toString().getBytes()));
            String s1 = "Basic " + s;
            this.connection.setRequestProperty("Authorization", s1);
        }
        this.outputStream = ((OutputConnection) this.connection).openDataOutputStream();
        this.outputStream.write(abyte0);
        // With a WAP gateway suffix, one extra zero byte follows the body, beyond the declared
        // Content-Length.
        if (RequestDispatcher.connectionSuffix.startsWith(";WapGatewayAPN="))
        {
            this.outputStream.write(0);
        }
        this.outputStream.close();
        this.outputStream = null;
        int i = this.connection.getResponseCode();
        boolean flag = false;
        HttpResponseReader responseReader = new HttpResponseReader(this.connection);
        // The input stream is opened only for codes below 400; error codes end in a report instead
        // of a read.
        if (i < 400) this.inputStream = new DataInputStream(((InputConnection) this.connection).openInputStream());
        // Code 100 passes the connection to HttpResponseReader, whose return value is the next
        // code to examine, so the loop ends only on a final code.
        while (!flag)
        {

            switch (i)
            {
                case 100:
                    flag = false;
                    i = responseReader.readResponse(this);
                    continue;

                case 200:
                    // Success clears the pending credentials and the failure count in
                    // RequestDispatcher.
                    RequestDispatcher.sendCredentials = false;
                    RequestDispatcher.authFailures = 0;
                    flag = true;
                    continue;

                // Authentication, forbidden and 506 replies are reported directly with codes -4,
                // -13 and -14, and finished stops process from reading a body.
                case 401:
                case 407:
                    flag = true;
                    this.finished = true;
                    this.fail((byte) -4, "Authentication needed", true);
                    continue;

                case 403:
                    flag = true;
                    this.finished = true;
                    this.fail((byte) -13, "", true);
                    continue;
                case 506:
                    flag = true;
                    this.finished = true;
                    this.fail((byte) -14, "", true);
                    continue;

                default:
                    break;
            }
            // Any other code, for example 302 or 500, goes through handleError as -9 and may be
            // retried.
            flag = true;
            this.finished = true;
            this.handleError((byte) -9, "HTTP error " + i);
        }
        // Reached only when no exception was thrown, which includes the error-status cases.
        this.sent = true;
    }

    /**
     * The reply is a version byte (only 0 is accepted) and a new session id, followed by chunks
     * until an end chunk, an error chunk or a cancel. A leading 1 marks a wrapped chunk: an int
     * length, an int that is skipped, then that many bytes decoded through DecodingStream.
     */
    private void readResponse()
            throws IOException
    {
        byte byte0;
        switch (byte0 = readCountedByte(inputStream))
        {
            case 0:
                RequestDispatcher.sessionId = readCountedInt(inputStream);
                while (!cancelled) {
                    DataInputStream datainputstream;
                    if (1 == inputStream.readByte())
                    {
                        int i = inputStream.readInt();
                        inputStream.readInt();
                        byte block[] = readBlock(inputStream, i);
                        datainputstream = new DataInputStream(new DecodingStream(new ByteArrayInputStream(block)));
                    } else
                    {
                        datainputstream = inputStream;
                    }
                    // Each chunk is a type byte, an int length and that many payload bytes.
                    byte byte1 = readCountedByte(datainputstream);
                    int j = readCountedInt(datainputstream);
                    byte abyte0[] = readBlock(datainputstream, j);
                    // A cancel that arrives during the read drops the chunk before anyone sees it.
                    if (cancelled) {
                        break;
                    }
                    // Type 1 ends the reply, type 0 carries an error byte and a UTF message, and
                    // type 100 is reported as -60; every other type is data.
                    if (byte1 == 1)
                    {
                        finished = true;
                        notifyEnd();
                        break;
                    }
                    if (byte1 == 0)
                    {
                        DataInputStream error;
                        fail((error = new DataInputStream(new ByteArrayInputStream(abyte0))).readByte(), error.readUTF(), true);
                        break;
                    }
                    if (byte1 == 100)
                    {
                        fail((byte) -60, "chunk 100", true);
                        break;
                    }
                    notifyResponse(byte1, abyte0);
                    // Progress restores the retry budget: each data chunk resets the attempt count
                    // and the first-error time.
                    chunksReceived++;
                    retryAttempts = 0;
                    firstErrorTime = -1L;
                    Thread.yield();
                }
                break;
            default:
                throw new Error("The response version " + byte0 + " is not supported");
        }
        
    }

    /**
     * Each close ignores its own IOException so the remaining resources are still closed, and the
     * fields are set to null so a repeat call does nothing.
     */
    private void closeConnections()
    {
        if (watchdog != null)
        {
            TimerUtil.cancel(watchdog);
            watchdog = null;
        }
        if (outputStream != null)
        {
            try
            {
                outputStream.close();
            }
            catch (IOException e)
            {
            }
            outputStream = null;
        }
        if (inputStream != null)
        {
            try
            {
                inputStream.close();
            }
            catch (IOException e)
            {
            }
            inputStream = null;
        }
        if (connection != null)
        {
            try
            {
                connection.close();
            }
            catch (IOException e)
            {
            }
            connection = null;
        }
    }

    /**
     * Polls available() with a sleep that starts at 8 ms and grows by 8 ms after each empty poll;
     * once the sleep exceeds 16 ms it reads anyway and blocks. With no data the sleeps are 8, 16
     * and 24 ms, then a blocking read, and any bytes received reset the sleep to 8.
     */
    private void readFully(DataInputStream datainputstream, byte abyte0[])
            throws IOException
    {
        if (datainputstream == null || abyte0 == null)
        {
            throw new NullPointerException();
        }
        long l = 8L;
        int i = abyte0.length;
        int j = 0;
        int k = 0;
        // The loop stops when the buffer is full, on cancel, or at end of stream; a short result
        // turns into the IOException below.
        while (j < i && !cancelled && k != -1)
        {
            try
            {
                Thread.sleep(l);
            }
            catch (InterruptedException interruptedexception)
            {
            }
            k = 0;
            int i1;
            if ((i1 = datainputstream.available()) <= 0 && l > 16L)
            {
                i1 = 64;
            }
            if (i1 > 0)
            {
                k = datainputstream.read(abyte0, j, i - j);
                j += k;
                bytesRead += k;
                l = 8L;
            } else
            {
                l += 8L;
            }
        }
        if (i != j)
        {
            throw new IOException("NetworkRequest::readFully - unexpected end of stream.");
        } else
        {
            return;
        }
    }

    /**
     * Reads in pieces of at most 4096 bytes, so a length of 10000 is read as 4096, 4096 and 1808.
     * A length of 0 returns an empty array without reading, and a negative length throws.
     */
    private byte[] readBlock(DataInputStream datainputstream, int length)
            throws IOException
    {
        if (length < 0)
        {
            throw new IOException("NetworkRequest::readBlock - invalid length " + length);
        }
        int step = Math.min(length, 4096);
        ByteArrayOutputStream out = new ByteArrayOutputStream(step);
        byte chunk[] = new byte[step];
        int remaining = length;
        while (remaining > 0)
        {
            if (remaining < chunk.length)
            {
                chunk = new byte[remaining];
            }
            readFully(datainputstream, chunk);
            out.write(chunk, 0, chunk.length);
            remaining -= chunk.length;
        }
        return out.toByteArray();
    }

    /**
     * These counting wrappers feed bytesRead, which handleKey uses to measure progress.
     */
    private byte readCountedByte(DataInputStream datainputstream)
            throws IOException
    {
        byte byte0 = datainputstream.readByte();
        bytesRead++;
        return byte0;
    }

    private int readCountedInt(DataInputStream datainputstream)
            throws IOException
    {
        int i = datainputstream.readInt();
        bytesRead += 4;
        return i;
    }

    /**
     * Returns false once the request is done or cancelled. If new bytes arrived since the last
     * check, it records them and, for priority below 50, sets the watchdog delay to timeoutMillis.
     * If none arrived, it cancels without resend and reports -3 Timeout.
     */
    public final boolean handleKey(int i)
    {
        boolean flag = true;
        if (this.finished || this.cancelled)
        {
            flag = false;
        } else
        if (bytesRead > lastProgress)
        {
            lastProgress = bytesRead;
            if (basePriority < 50)
            {
                watchdog.delay = (RequestDispatcher.instance.timeoutMillis);
            }
        } else
        {
            flag = false;
            cancel(false);
            fail((byte) -3, "Timeout", true);
        }
        return flag;
    }

    /**
     * Listener calls run while holding the listener's monitor, and a throw from them turns into an
     * error report with code -2.
     */
    private void notifyCancelled()
    {
        if (listener != null)
        {
            try
            {
                synchronized (listener)
                {
                    listener.requestCancelled();
                }
            } catch (Throwable throwable) {
                fail((byte) -2, "ResponseListener.requestCancelled() exception: " +  throwable.getClass().getName() + " " + throwable.getMessage(), true);
            }
        }
    }

    private void notifyResponse(byte byte0, byte abyte0[])
    {
        if (listener != null)
        {
            try
            {
                synchronized (listener)
                {
                    listener.responseReceived(request, byte0, abyte0);
                }
            } catch (Throwable throwable) {
                fail((byte) -2, "ResponseListener.responseReceived() exception: " +  throwable.getClass().getName() + " " +  throwable.getMessage(), true
                );
            }
        }
    }

    private void notifyEnd()
    {
        if (listener != null)
        {
            try
            {
                synchronized (listener)
                {
                    this.listener.endOfResponse(request);
                }
            } catch (Throwable throwable) {
                fail((byte) -2, "ResponseListener.endOfResponse() exception: " +  throwable.getClass().getName() + " " + throwable.getMessage(), true
                );
            }
        }
    }

    /**
     * A throw from errorReceived is replaced by IllegalMonitorStateException.
     */
    protected final void fail(byte byte0, String s, boolean flag)
    {
        if (listener != null)
        {
            synchronized (listener) {
                try
                {
                    listener.errorReceived(request, byte0, s);
                } catch (Throwable throwable) {
                    throw new IllegalMonitorStateException();
                }
            }
        }
    }

    /**
     * At priority 50 and above, the request is retried until retryAttempts equals maxRetries, so
     * maxRetries 3 allows three requeues before the report. Below 50, it is retried until more
     * than timeoutMillis has passed since the first error.
     */
    private void handleError(byte byte0, String s)
    {
        if (basePriority >= 50)
        {
            if (retryAttempts == RequestDispatcher.instance.maxRetries)
            {
                fail(byte0, s, true);
            } else
            {
                requeue(true);
            }
        } else
        {
            if (firstErrorTime < 0L)
            {
                firstErrorTime = System.currentTimeMillis();
            }
            if (System.currentTimeMillis() - firstErrorTime > (long) (RequestDispatcher.instance.timeoutMillis))
            {
                fail(byte0, s, true);
            } else
            {
                requeue(true);
            }
        }
    }

    /**
     * The output has 4 characters for every 3 input bytes, rounded up, and j counts the characters
     * that are not padding. For 4 bytes: 8 characters and j = (16 + 2) / 3 = 6, so places 6 and 7
     * become '='.
     */
    private static char[] base64Encode(byte abyte0[])
    {
        int i = abyte0.length;
        char ac[] = new char[(i + 2) / 3 << 2];
        int j = (i << 2) + 2;
        j /= 3;
        int k = 0;
        for (int l = 0; k < i; l++)
        {
            int i2 = abyte0[k++] & 0xff;
            int j2 = k < i ? abyte0[k++] & 0xff : 0;
            int l2 = k < i ? abyte0[k++] & 0xff : 0;
            int k1 = i2 >>> 2;
            int i1 = (i2 & 3) << 4 | j2 >>> 4;
            int j1 = (j2 & 15) << 2 | l2 >>> 6;
            int k2 = l2 & 63;
            ac[l++] = base64Chars[k1];
            ac[l++] = base64Chars[i1];
            ac[l] = l < j ? base64Chars[j1] : '=';
            ac[++l] = l < j ? base64Chars[k2] : '=';
        }

        return ac;
    }

    /**
     * Lets other classes in the package close this request's streams and connection.
     */
    static void cleanup(NetworkRequest networkrequest)
    {
        networkrequest.closeConnections();
    }

}
