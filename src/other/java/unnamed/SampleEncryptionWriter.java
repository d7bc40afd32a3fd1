/*
 * Writes per-sample encryption data to a SampleSink ahead of the sample bytes. writeSampleData
 * emits a signal byte, the initialization vector and, when needed, a subsample table, and returns
 * the total number of bytes written. getCurrentSampleInfo decides whether the current sample is
 * encrypted. hasMoreSamples advances the sample, run and subsample counters that index the
 * encryption state, and reset clears them. The constructor sends the track format to the sink
 * before anything else.
 */
package unnamed;

public final class SampleEncryptionWriter {
    public final ByteReader headerBuffer;
    public final ByteReader scratchBuffer;
    public final ByteReader sampleBuffer;
    public final FragmentRun encryptionState;
    public final SampleSink output;
    /**
     * When false, getCurrentSampleInfo returns null so nothing is written, and hasMoreSamples
     * returns false.
     */
    public boolean usesSubsampleEncryption;
    public int sampleIndex;
    public int subsampleIndex;
    public int runIndex;
    public int sampleCount;
    public TrackSamples track;
    public SampleDefaults sequence;

    public SampleEncryptionWriter(SampleSink output, TrackSamples track, SampleDefaults sequence) {
        this.output = output;
        this.track = track;
        this.sequence = sequence;
        encryptionState = new FragmentRun(1);
        sampleBuffer = new ByteReader();
        // One-byte buffer reused for the signal byte.
        headerBuffer = new ByteReader(1);
        scratchBuffer = new ByteReader();
        this.track = track;
        this.sequence = sequence;
        output.format(track.trackInfo.format);
        reset();
    }

    public final int writeSampleData(int dataSize, int clearDataSize) {
        EncryptionBox encryptionInfo = getCurrentSampleInfo();

        // Unencrypted samples write nothing and report zero bytes.
        if (encryptionInfo == null) {
            return 0;
        }

        ByteReader ivData;
        int ivSize;
        // A nonzero per-sample IV size reads the IV from the encryption data; otherwise the
        // track's constant IV is copied into the scratch buffer and its length is used.
        if (encryptionInfo.ivSize != 0) {
            ivData = (ByteReader) this.encryptionState.encryptionData;
            ivSize = encryptionInfo.ivSize;
        } else {
            byte[] constantIv = encryptionInfo.constantIv;
            int version = PlatformUtil.SDK_INT;
            ivData = this.scratchBuffer;
            ivSize = constantIv.length;
            ivData.reset(constantIv, ivSize);
        }

        boolean haveEncryption;
        FragmentRun encryption = this.encryptionState;
        int encSample = this.sampleIndex;
        boolean hasConstantIv = encryption.hasEncryptionData;
        int ivFlag;
        // ivFlag is set only when encryption data is present and this sample's entry in
        // hasSubsampleTable is true, so sampleIndex must lie within that array.
        if (hasConstantIv && encryption.hasSubsampleTable[encSample]) {
            ivFlag = 1;
        } else {
            ivFlag = 0;
        }
        // A table is written when the sample has one or when clear bytes must be added, and either
        // case sets the high bit of the signal byte.
        haveEncryption = ivFlag != 0 || clearDataSize != 0;
        ByteReader header = this.headerBuffer;
        byte[] headerValue = header.data;
        int headerExtra;
        if (haveEncryption) {
            headerExtra = 128;
        } else {
            headerExtra = 0;
        }
        // The low bits carry the IV size and bit 7 marks a following table; for example, an 8-byte
        // IV with a table gives 0x88.
        headerValue[0] = (byte)(ivSize | headerExtra);
        // Rewinds so the sink reads the byte that was just written.
        header.setPosition(0);

        SampleSink tracker = this.output;
        tracker.sampleData(header, 1, 1);
        tracker.sampleData(ivData, ivSize, 1);

        // With no table, the result is the signal byte plus the IV, so an 8-byte IV returns 9.
        if (haveEncryption == false) {
            // IV length plus one byte for header
            return ivSize + 1;
        }

        ByteReader subsampleData = this.sampleBuffer;
        // The data has no table but clear bytes exist, so a one-entry table is built here.
        if (ivFlag == 0) {
            subsampleData.reset(8);
            byte[] data = subsampleData.data;
            // A single subsample entry: count 1, 16-bit clear byte count, then 32-bit dataSize
            data[0] = 0;
            data[1] = 1;
            int clearLow = clearDataSize & 255;
            // Example: a clearDataSize of 300 gives bytes 0x01, 0x2C, and a dataSize of 1000 gives
            // 0x00, 0x00, 0x03, 0xE8.
            data[2] = (byte)(clearDataSize >> 8 & 255);
            data[3] = (byte)clearLow;
            data[4] = (byte) (dataSize >> 24 & 0xFF);
            data[5] = (byte) (dataSize >> 16 & 0xFF);
            data[6] = (byte) (dataSize >> 8 & 0xFF);
            data[7] = (byte) (dataSize & 0xFF);

            tracker.sampleData(subsampleData, 8, 1);
            // Signal byte plus the 8 table bytes, so an 8-byte IV returns 17.
            int inc = 9;
            return ivSize + inc;
        }

        ByteReader subsampleInfos = (ByteReader) this.encryptionState.encryptionData;
        int subsampleCount = subsampleInfos.readUnsignedShort();
        // Move the read position back because the count is written out again
        subsampleInfos.skipBytes(-2);

        // Each entry takes 6 bytes: a 16-bit clear count and a 32-bit encrypted count.
        int subsampleHeaderSize = 6 * subsampleCount;

        // The 2 comprehends the uint16 length
        subsampleCount = 2 + subsampleHeaderSize;
        // Extra clear bytes need an editable copy of the table; with 3 subsamples the copy is 20
        // bytes.
        if (clearDataSize != 0) {
            subsampleData.reset(subsampleCount);
            byte[] data0 = subsampleData.data;
            subsampleInfos.readBytes(data0, 0, subsampleCount);

            // Add clearDataSize to the clear byte count of the first subsample
            byte clearHigh = data0[2];
            int clearBytes = data0[3];
            // Example: a stored clear count of 0x0100 (256) plus a clearDataSize of 44 gives 300,
            // written back as 0x01, 0x2C. A sum above 65535 loses its upper bits.
            clearBytes = ((clearHigh & 255) << 8 | clearBytes & 255) + clearDataSize;
            int adjusted = clearBytes;
            data0[2] = (byte)(clearBytes >> 8 & 255);
            data0[3] = (byte)(adjusted & 255);
        } else {
            // Without extra clear bytes, the table is written straight from the encryption data,
            // whose position was rewound to include the count.
            subsampleData = subsampleInfos;
        }

        tracker.sampleData(subsampleData, subsampleCount, 1);
        // Signal byte, IV and table: an 8-byte IV with 3 subsamples returns 29.
        return ivSize + subsampleCount + 1;
    }

    /**
     * Clears the run's state and every counter and sets usesSubsampleEncryption to false, so
     * getCurrentSampleInfo returns null until that flag is set again.
     */
    public final void reset() {
        FragmentRun sampleInfo = this.encryptionState;
        sampleInfo.runCount = 0;
        sampleInfo.nextDecodeTime = 0;
        sampleInfo.decodeTimeIncludesMoov = false;
        sampleInfo.hasEncryptionData = false;
        sampleInfo.encryptionDataPending = false;
        sampleInfo.encryptionBox = null;
        this.sampleIndex = 0;
        this.subsampleIndex = 0;
        this.runIndex = 0;
        this.sampleCount = 0;
        this.usesSubsampleEncryption = false;
    }

    public final EncryptionBox getCurrentSampleInfo() {
        if (!this.usesSubsampleEncryption) {
            return null;
        }

        // The description index from the run's defaults selects the track's encryption box when
        // the run has no box of its own.
        SampleDefaults sequence = (SampleDefaults)this.encryptionState.defaults;
        int version = PlatformUtil.SDK_INT;
        int index = sequence.descriptionIndex;
        EncryptionBox encryptionInfo = (EncryptionBox) this.encryptionState.encryptionBox;
        if (encryptionInfo == null) {
            encryptionInfo = this.track.trackInfo.encryptionBoxes[index];
        }

        // A box that exists but is not flagged as encrypted is treated as absent.
        if (encryptionInfo != null && encryptionInfo.isEncrypted) {
            return encryptionInfo;
        }

        return null;
    }

    /**
     * sampleIndex always increments, but the run counters move only when usesSubsampleEncryption
     * is set. The method returns false when that flag is off or when the current run has just
     * ended; in the latter case subsampleIndex moves to the next run and runIndex restarts at 0.
     * Example: run lengths {2, 3} return true, false, true, true, false over five calls.
     */
    public final boolean hasMoreSamples() {
        sampleIndex = sampleIndex + 1;
        if (this.usesSubsampleEncryption == false) {
            return false;
        }
        boolean doSwitch = true;
        runIndex = runIndex + 1;

        int[] subsampleCounts = this.encryptionState.runLengths;
        int subsampleIdx = this.subsampleIndex;
        if (runIndex == subsampleCounts[subsampleIdx]) {
            this.subsampleIndex = subsampleIdx + 1;
            int i = 0;
            runIndex = i;
            doSwitch = false;
        }

        return doSwitch;
    }
}
