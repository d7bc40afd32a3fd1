/*
 * Decoder interface that writes items decoded from a byte range into a consumer; by default reset
 * does nothing.
 */
package unnamed;

public interface ByteChunkDecoder {
    default void reset() {
    }

    void decodeInto(byte[] bytes, int offset, int length, ItemConsumer output);

    /**
     * Decodes the first length bytes into a fresh builder; index is not used.
     */
    default DecodedChunk decodeChunk(int index, byte[] bytes, int length) {
        ListBuilder builder;
        builder = ImmutableSequence.builder();
        this.decodeInto(bytes, 0, length, new CollectingConsumer(builder, 1));
        return new ChunkResult(builder.build());
    }
}
