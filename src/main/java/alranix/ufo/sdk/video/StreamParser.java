/*
 * Splits a byte stream into packets of a 22-byte header plus a payload whose little-endian length
 * sits at header offset 20, and hands payloads to the listener. handleHeader tracks resolution,
 * timestamp and sequence; payloads split over several packets are joined in fragBuffer and
 * delivered when the end fragment arrives.
 */
package alranix.ufo.sdk.video;

import android.util.Log;

public class StreamParser {

  public static interface FrameListener {

    void onVideoInfoChange(int format, int info);

    void onData(int type, int timestamp, byte[] b, int count);

    void didLostVideoData();

  }

  protected FrameListener listener;
  /**
   * Set by a sequence gap, overflow or oversized fragment and cleared by a fragment start or whole
   * packet; while set, middle and end fragments are skipped.
   */
  protected boolean discarding;
  protected int videoInfo = -1;
  protected byte[] buffer, fragBuffer;
  /**
   * Unread bytes lie at buffer[pos, pos + bufferLen); each exit from processBuffer leaves pos at
   * 0, so new input is appended at bufferLen.
   */
  protected int bufferLen, pos, fragLen;
  protected int timestamp, lastSeq;

  public StreamParser(FrameListener listener) {
    this.listener = listener;
    buffer = new byte[512 * 1024];
    fragBuffer = new byte[512 * 1024];
  }

  public void reset() {
    pos = 0;
    bufferLen = 0;
    lastSeq = 0;
    fragLen = 0;
    videoInfo = 0;
  }

  protected void handleHeader(final int start, int format) {
    byte resolution = buffer[start + 14];
    timestamp = ByteUtils.readIntBE(buffer, start + 4);
    if (videoInfo != resolution) {
      videoInfo = resolution;
      listener.onVideoInfoChange(format, videoInfo);
    }

    // 丢包
    int sequence = ByteUtils.readShortBE(buffer, start + 2);
    // Sequences wrap at 16 bits, so 0 follows 65535; after reset the first packet must be 1 to
    // avoid a gap.
    if (sequence != ((lastSeq + 1) & 0xFFFF)) {
      discarding = true;
      Log.e("ERROR : ", " Sequence ERROR  last:  " + lastSeq + " now : " + sequence);
      if (format == 1 && listener != null && fragBuffer[4] != 65) {
        listener.didLostVideoData();
      }
    }

    lastSeq = sequence;
  }

  protected void dispatchData(int type, byte[] data, int payloadLen) {
    if (listener != null) {
      listener.onData(type, timestamp, data, payloadLen);
    }
  }

  public void feed(byte[] buf, int len) {
    processBuffer(buf, len);
  }

  protected void processBuffer(byte[] buf, int len) {
    if (len < 0 || len > buf.length || len > buffer.length) {
      Log.e("SDK_LOG_TAG: ", "input length error len=" + len);
      return;
    }
    // Overflow drops everything buffered and marks the partial fragment lost; the new bytes then
    // start at index 0.
    if (bufferLen + len > buffer.length) {
      Log.e("SDK_LOG_TAG: ", "buffer overflow data lost mDataLen=" + bufferLen + ", len=" + len);
      pos = 0;
      bufferLen = 0;
      discarding = true;
    }
    System.arraycopy(buf, 0, buffer, bufferLen, len);
    bufferLen += len;
    while (true) {
      if (bufferLen < 22) {
        return;
      }
      int start = ByteUtils.findPacketStart(buffer, pos, bufferLen);
      // With no header anywhere, all buffered bytes are dropped.
      if (start < 0) {
        ByteUtils.printHex(buffer, pos, 10);
        Log.e("SDK_LOG_TAG: ", "find head error curPos=" + pos + ", mDataLen=" + bufferLen);
        pos = 0;
        bufferLen = 0;
        return;
      }
      if (start != pos) {
        Log.e("SDK_LOG_TAG: ", "error pos data lost error start=" + start + ",curPos=" + pos + "mDataLen= " + bufferLen);
        // Skips bytes before the header; if less than a header remains, it waits at the front for
        // more input.
        bufferLen -= (start - pos);
        pos = start;
        if (bufferLen < 22) {
          ByteUtils.compact(buffer, pos, bufferLen);
          pos = 0;
          break;
        }
      }

      // 拿到头一链数据的 数据区长度  解析
      int numData = ByteUtils.readShortLE(buffer, start + 20);

      // An incomplete payload waits at the front until a later call brings the rest.
      if (bufferLen < 22 + numData) {
        ByteUtils.compact(buffer, pos, bufferLen);
        pos = 0;
        break;
      }
      boolean fragFits = numData <= fragBuffer.length - fragLen;

      // Type 0x60 is tracked as format 1 and 0x65 as format 0; other types skip resolution and
      // sequence checks.
      if (buffer[start + 1] == (byte) 0x60) {  // 视频
        handleHeader(start, 1);
      } else if (buffer[start + 1] == (byte) 0x65) {
        handleHeader(start, 0);
      }
      byte packetType = buffer[start + 12];
      // When bits 0x1c of byte 12 are all set, the top three bits of byte 13 give the fragment
      // role: 0x80 start, 0x40 end, anything else middle, so 0x85 starts.
      if ((packetType & 0x1c) == 0x1c) {  // 大包 分好几段
        packetType = buffer[start + 13];
        int fragType = packetType & 0xE0;
        if (fragType == 0x80) {    //开始
          discarding = false;
          System.arraycopy(buffer, pos + 22, fragBuffer, 0, numData);
          fragLen = numData;
        } else if (fragType == 0x40) { //结束
          if (!fragFits) {
            discarding = true;
          }
          if (!discarding) {
            System.arraycopy(buffer, pos + 22, fragBuffer, fragLen, numData);
            fragLen += numData;
            byte[] tmp = ByteUtils.copyOfRange(fragBuffer, 0, fragLen);
            dispatchData(buffer[start + 1], tmp, tmp.length);
          }
        } else {    //过程
          if (!fragFits) {
            discarding = true;
          }
          if (!discarding) {
            System.arraycopy(buffer, pos + 22, fragBuffer, fragLen, numData);
            fragLen += numData;
          }
        }
      } else {    //小包
        discarding = false;
        byte[] tmp = ByteUtils.copyOfRange(buffer, pos + 22, numData);
        dispatchData(buffer[start + 1], tmp, numData);
      }

      bufferLen -= (numData + 22);
      pos += (numData + 22);
      if (bufferLen <= 22) {
        ByteUtils.compact(buffer, pos, bufferLen);
        pos = 0;
        break;
      }
    }

  }

}
