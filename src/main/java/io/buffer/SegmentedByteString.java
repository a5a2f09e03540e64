/*
 * Byte string that keeps references to a Buffer's segment arrays instead of copying them. segments
 * holds each array. The first half of directory holds each segment's cumulative end offset, and
 * the second half holds its start position inside the array. Construction marks every used segment
 * shared. Text, encoding, case and substring methods copy into a flat ByteString first, while
 * size, getByte, hashCode, equality and write read straight through the directory.
 */
package io.buffer;

import java.util.Arrays;

final class SegmentedByteString extends ByteString {
  final transient byte[][] segments;
  final transient int[] directory;

  /**
   * Two passes: the first counts the segments needed to cover byteCount bytes, and the second
   * records their arrays and offsets. The last segment may hold more than needed, so its end
   * offset is clamped. For example, segments with 5 and 8 readable bytes and byteCount 10 give end
   * offsets [5, 10].
   */
  SegmentedByteString(Buffer buffer, int byteCount) {
    super(null);

    Util.checkOffsetAndCount(buffer.size, 0, byteCount);

    // Walk through the buffer to count how many segments we'll need.
    int offset = 0;
    int segmentCount = 0;
    for (Segment s = buffer.head; offset < byteCount; s = s.next) {
      // An empty segment would give a zero-length range with a repeated end offset, which
      // segmentIndex relies on not seeing.
      if (s.limit == s.pos) {
        throw new AssertionError("s.limit == s.pos"); // Empty segment in the buffer!
      }
      offset += s.limit - s.pos;
      segmentCount++;
    }

    // Walk through the buffer again to assign segments and build the directory.
    segments = new byte[segmentCount][];
    directory = new int[segmentCount * 2];
    offset = 0;
    int segmentIndex = 0;
    for (Segment s = buffer.head; offset < byteCount; s = s.next) {
      segments[segmentIndex] = s.data;
      offset += s.limit - s.pos;
      if (offset > byteCount) {
        offset = byteCount;
      }
      directory[segmentIndex] = offset;
      // The second half, indexed from segments.length, stores where the readable bytes begin in
      // each array.
      directory[segments.length + segmentIndex] = s.pos;
      s.shared = true;
      segmentIndex++;
    }
  }

  /** Returns a non-segmented copy of this byte string. */
  private ByteString toByteString() {
    return new ByteString(toByteArray());
  }

  // Methods that delegate to the flat representation.

  @Override
  public String utf8() {
    return toByteString().utf8();
  }

  @Override
  public String base64() {
    return toByteString().base64();
  }

  @Override
  public ByteString toAsciiLowercase() {
    return toByteString().toAsciiLowercase();
  }

  @Override
  public ByteString toAsciiUppercase() {
    return toByteString().toAsciiUppercase();
  }

  /**
   * Java serialization writes a flat ByteString instead, since segments and directory are
   * transient.
   */
  private Object writeReplace() {
    return toByteString();
  }

  // Override methods on ByteString that delegate to fields.

  @Override
  public int size() {
    // The last end offset is the total length.
    return directory[segments.length - 1];
  }

  @Override
  public boolean equals(Object o) {
    return o == this || (o instanceof ByteString
        && ((ByteString) o).size() == size()
        && rangeEquals(0, (ByteString) o, 0, size()));
  }

  @Override
  public ByteString normalize() {
    return toByteString().normalize();
  }

  @Override
  public byte[] toByteArray() {
    // Each segment's length is its end offset minus the previous one; its bytes are copied from
    // its start position to the running output offset.
    byte[] result = new byte[directory[segments.length - 1]];
    int segmentOffset = 0;
    int segmentNumber = 0;
    for (byte[] segment : segments) {
      int segmentPos = directory[segments.length + segmentNumber];
      int segmentSize = directory[segmentNumber] - segmentOffset;
      System.arraycopy(segments[segmentNumber], segmentPos, result, segmentOffset, segmentSize);
      segmentOffset += segmentSize;
      segmentNumber++;
    }
    return result;
  }

  @Override public String hex() {
    return toByteString().hex();
  }
  
  @Override
  public int hashCode() {
    // Cached in hash, where 0 means not yet computed. It starts at 1 and does result = result * 31
    // + byte over all bytes in order, segment by segment. A real hash of 0 is recomputed on every
    // call.
    int result = hash;
    if (result != 0) {
      return result;
    }
    result = 1;
    int segmentOffset = 0;
    int segmentNumber = 0;
    for (byte[] segment : segments) {
      int segmentPos = directory[segments.length + segmentNumber];
      int segmentSize = directory[segmentNumber] - segmentOffset;
      int segmentLimit = segmentPos + segmentSize;
      for (int i = segmentPos; i < segmentLimit; i++) {
        result = result * 31 + segment[i];
      }
      segmentOffset += segmentSize;
      segmentNumber++;
    }
    return hash = result;
  }

  @Override
  public String toString() {
    return toByteString().toString();
  }

  private int segmentIndex(int pos) {
    // Searches the end offsets for pos + 1, because the byte at pos lies in the first segment
    // whose end exceeds pos. With ends [5, 10], pos 4 finds 5 at index 0, while pos 5 misses 6 and
    // the insertion point ~i gives 1.
    int i = Arrays.binarySearch(directory, 0, segments.length, pos + 1);
    return i >= 0 ? i : ~i;
  }

  // Override methods on ByteString that use the directory.

  @Override
  public ByteString substring(int beginIndex, int endIndex) {
    return toByteString().substring(beginIndex, endIndex);
  }

  @Override
  public byte getByte(int pos) {
    // After a bounds check against the total size, the position is shifted by the segment's start
    // offset and its array position. With ends [5, 10] and a second segment starting at array
    // position 2, pos 7 reads index 7 - 5 + 2 = 4.
    Util.checkOffsetAndCount(directory[segments.length - 1], pos, 1);
    int segment = segmentIndex(pos);
    int segmentOffset = segment == 0 ? 0 : directory[segment - 1];
    int segmentPos = directory[segments.length + segment];
    return segments[segment][pos - segmentOffset + segmentPos];
  }

  @Override
  void write(Buffer buffer) {
    int segmentOffset = 0;
    int segmentNumber = 0;
    for (byte[] segment : segments) {
      int segmentPos = directory[segments.length + segmentNumber];
      int segmentSize = directory[segmentNumber] - segmentOffset;

      Segment s = new Segment(segments[segmentNumber], segmentPos, segmentPos + segmentSize,
          true, false);

      // Append the new segment.
      Segment tail = buffer.head;
      if (tail == null) {
        s.prev = s.next = s;
        buffer.head = s;
      } else {
        tail.prev.push(s);
      }

      segmentOffset += segmentSize;
      segmentNumber++;
    }
    buffer.size += segmentOffset;
  }

  @Override
  public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
    // Compares one segment at a time. segmentSize is the smaller of the bytes left to compare and
    // directory[segment] - offset, the bytes remaining in this segment. Only the first segment
    // starts partway through its range; each later one starts at its stored position.
    if (offset < 0 || offset > size() - byteCount) return false;

    int segment = segmentIndex(offset);
    while (byteCount > 0) {
      int segmentOffset = segment == 0 ? 0 : directory[segment - 1];
      int segmentSize = Math.min(byteCount, directory[segment] - segmentOffset + segmentOffset - offset);
      int segmentPos = offset - segmentOffset + directory[segments.length + segment];
      if (!other.rangeEquals(otherOffset, segments[segment], segmentPos, segmentSize)) {
        return false;
      }
      offset += segmentSize;
      otherOffset += segmentSize;
      byteCount -= segmentSize;
      segment++;
    }
    return true;
  }

  @Override
  public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
    // Unlike the ByteString overload, this one also checks the byte array bounds, so an
    // out-of-range request gives false instead of an exception.
    if (offset < 0 || offset > size() - byteCount
        || otherOffset < 0 || otherOffset > other.length - byteCount) {
      return false;
    }

    int segment = segmentIndex(offset);
    while (byteCount > 0) {
      int segmentOffset = segment == 0 ? 0 : directory[segment - 1];
      int segmentSize = Math.min(byteCount, directory[segment] - segmentOffset + segmentOffset - offset);
      int segmentPos = offset - segmentOffset + directory[segments.length + segment];
      if (!Util.rangeEquals(segments[segment], segmentPos, other, otherOffset, segmentSize)) {
        return false;
      }
      offset += segmentSize;
      otherOffset += segmentSize;
      byteCount -= segmentSize;
      segment++;
    }
    return true;
  }
}
