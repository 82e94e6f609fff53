/*
 * Reorders packets by the big-endian 16-bit sequence in bytes 2 and 3 before
 * StreamParser.processBuffer sees them. The next sequence is processed at once; later ones wait in
 * pending, with pendingSeqs keeping their order, until drainPending closes the gap or more than
 * eight force it skipped. Older sequences are dropped except across the 65535-to-0 wrap.
 */
package alranix.ufo.sdk.video;

import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class OrderedStreamParser extends StreamParser {
  private LinkedHashMap<Integer, Packet> pending = new LinkedHashMap<Integer, Packet>();
  private LinkedList<Integer> pendingSeqs = new LinkedList<Integer>();
  private LinkedList<Integer> toRemove = new LinkedList<Integer>();
  boolean hasPending;
  /**
   * Last committed sequence; the in-order next one is expectedSeq + 1.
   */
  private int expectedSeq = 0;

  public OrderedStreamParser(FrameListener listener) {
    super(listener);
  }

  private void commitPacket(byte[] buf, int len, int sequence) {
    processBuffer(buf, len);
    expectedSeq = sequence;
  }

  /**
   * Commits while each listed sequence is one past the last, stopping at the first that is not and
   * dropping it if stale; with last 5 and [6, 7, 9], 6 and 7 are processed and [9] remains.
   * Removal waits for toRemove because editing the list inside the for-each would throw.
   */
  private void drainPending() {
    for (Integer seq : pendingSeqs) {
      Log.e("VideoSortUtil", "checkNext: " + seq + " head: " + expectedSeq);
      if (seq == expectedSeq + 1) {
        Packet pkt = pending.remove(seq);
        commitPacket(pkt.data, pkt.length, seq);
        toRemove.add(seq);
      } else {
        if (seq < expectedSeq) {
          // lost frame
          pending.remove(seq);
          toRemove.add(seq);
        }
        Log.e("VideoSortUtil", "checkNext break  seq: " + seq + " head:" + expectedSeq);
        break;
      }
    }
    Log.e("VideoSortUtil", "checkNext: key size: " +pendingSeqs.size() +" delete key size: "+ toRemove.size());
    if (!toRemove.isEmpty()) {
      pendingSeqs.removeAll(toRemove);
      toRemove.clear();
    }
    hasPending = !pending.isEmpty();
  }

  private void forceDrain() {
    Collections.sort(pendingSeqs);
    int first = pendingSeqs.getFirst();
    Log.e("VideoSortUtil", "checkToSort: first" + first + " head: " + expectedSeq);
    // Skips the gap: with last 10 and 12 to 20 waiting, expectedSeq becomes 11 and all nine are
    // processed.
    expectedSeq = first-1;
    drainPending();
  }

  public static class Packet {
    byte[] data;
    int seq;
    int length;

    public Packet(byte[] data, int length, int seq) {
      // Copied so later writes to the caller's array leave it unchanged.
      this.data = data.clone();
      this.seq = seq;
      this.length = length;
    }

    @Override
    public String toString() {
      return "seq: " + seq + " len: " + length;
    }
  }

  @Override
  public void reset() {
    super.reset();
    pending.clear();
    pendingSeqs.clear();
    toRemove.clear();
    hasPending = false;
    // -1 makes sequence 0 the in-order first packet.
    expectedSeq = -1;
  }

  @Override
  public void feed(byte[] buf, int len) {
    int sequence = ByteUtils.readShortBE(buf, 2);
    int diff = sequence - expectedSeq;

    if (diff == 1) {
      commitPacket(buf, len, sequence);
      if (hasPending)
        drainPending();
      return;
    }

    if (diff > 1) {
      if (expectedSeq <= 0) { //首帧直接处理 (also the first after reset)
      } else {
        pending.put(sequence, new Packet(buf, len, sequence));
        pendingSeqs.add(sequence);
        hasPending = true;
        Log.e("VideoSortUtil", "enqueue wait to handle sequence: " + sequence + " head: " + expectedSeq + " size: " + pending.size());
        if (pending.size() > 8)
          forceDrain();
        return;
      }

    } else {
      Log.e("VideoSortUtil", "Need to lost: sequence: " + sequence + " head: " + expectedSeq);
      // 丢包; kept only across the wrap: 0 after any head, or a low number after 65535
      if (sequence != 0 && (expectedSeq != 65535 || sequence > 32767)) {
        return;
      }
      if (!pendingSeqs.isEmpty()) {
        pendingSeqs.clear();
        pending.clear();
      }
    }
    commitPacket(buf, len, sequence);
  }
}
