package unnamed;

// The voice tokens of one instruction (SoundIndex prompt codes, or 0x01iirrrr for a recorded name clip).
public final class InstructionBuffer {
   public int count;
   public int[] tokens = new int[16];
}
