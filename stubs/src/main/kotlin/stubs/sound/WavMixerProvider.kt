// Stand-in for a sound card: one mixer whose microphone plays a WAV recording (the file named by
// the system property voice.stub.microphone) at a real microphone's pace, and whose speaker writes
// what it plays to a WAV file (named by voice.stub.speaker), its header completed on close. Both
// lines take the plug-in's format only: 24 kHz, 16-bit, mono, signed, little-endian PCM.
package stubs.sound

import java.io.File
import java.io.InputStream
import java.io.RandomAccessFile
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.Control
import javax.sound.sampled.DataLine
import javax.sound.sampled.Line
import javax.sound.sampled.LineListener
import javax.sound.sampled.Mixer
import javax.sound.sampled.SourceDataLine
import javax.sound.sampled.TargetDataLine
import javax.sound.sampled.spi.MixerProvider

const val MIXER_NAME = "WAV file sound stand-in"
private val stubFormat = AudioFormat(24000f, 16, 1, true, false)
private val bytesPerSecond = stubFormat.frameRate * stubFormat.frameSize

class WavMixerProvider : MixerProvider() {
  override fun getMixerInfo(): Array<Mixer.Info> = arrayOf(WavMixer.info)

  override fun getMixer(info: Mixer.Info?): Mixer = if (info == null || info == WavMixer.info) WavMixer else throw IllegalArgumentException("$info")
}

/** Members the plug-in does not call do nothing. */
abstract class StubLine(private val info: Line.Info) : DataLine {
  private var open = false
  private var due = 0L
  protected var bytes = 0L

  override fun getLineInfo() = info
  override fun open() {
    open = true
    bytes = 0
  }
  override fun isOpen() = open
  /** Both lines take one format only, so the format and buffer size asked for change nothing. */
  fun open(format: AudioFormat?, bufferSize: Int) = open()
  fun open(format: AudioFormat?) = open()
  override fun close() {
    open = false
  }
  override fun getControls() = emptyArray<Control>()
  override fun isControlSupported(control: Control.Type?) = false
  override fun getControl(control: Control.Type?): Control = throw IllegalArgumentException("$control")
  override fun addLineListener(listener: LineListener?) {}
  override fun removeLineListener(listener: LineListener?) {}
  /**
   * Returns at once, unlike Java Sound's drain, which blocks until queued data has played; here
   * write already blocks while its bytes play.
   */
  override fun drain() {}
  override fun flush() {}
  override fun start() {}
  override fun stop() {}
  /**
   * Counts as running and active whenever open, while in Java Sound a line runs only between start
   * and stop.
   */
  override fun isRunning() = isOpen
  override fun isActive() = isOpen
  override fun getFormat() = stubFormat
  override fun getBufferSize() = bytesPerSecond.toInt()
  /**
   * Always 0, where Java Sound reports how many bytes can be read or written without blocking.
   */
  override fun available() = 0
  override fun getFramePosition() = (bytes / stubFormat.frameSize).toInt()
  override fun getLongFramePosition() = bytes / stubFormat.frameSize
  override fun getMicrosecondPosition() = bytes * 1_000_000 / bytesPerSecond.toLong()
  override fun getLevel() = AudioSystem.NOT_SPECIFIED.toFloat()

  /** Waits until [bytes] more bytes would have passed through a real line, after those before. */
  protected fun keepPace(bytes: Int) {
    this.bytes += bytes
    due = maxOf(due, System.nanoTime()) + (bytes * 1e9 / bytesPerSecond).toLong()
    val wait = due - System.nanoTime()
    if (wait > 0) Thread.sleep(wait / 1_000_000, (wait % 1_000_000).toInt())
  }
}

class WavMicrophone : StubLine(WavMixer.microphoneInfo), TargetDataLine {
  private var recording: InputStream? = null

  override fun open() {
    super.open()
    recording = System.getProperty("voice.stub.microphone")?.let { AudioSystem.getAudioInputStream(File(it)) }
  }
  override fun close() {
    recording?.close()
    recording = null
    super.close()
  }

  /** Blocks as a microphone does until the bytes are recorded; -1 once the recording has ended. */
  override fun read(b: ByteArray, off: Int, len: Int): Int {
    val count = recording?.readNBytes(b, off, len - len % stubFormat.frameSize) ?: 0
    if (count <= 0) return -1
    keepPace(count)
    return count
  }
}

class WavSpeaker : StubLine(WavMixer.speakerInfo), SourceDataLine {
  private var file: RandomAccessFile? = null

  override fun open() {
    super.open()
    file = System.getProperty("voice.stub.speaker")?.let { RandomAccessFile(it, "rw") }?.apply {
      setLength(0)
      writeHeader(0)
    }
  }

  /** Blocks as a speaker does while the bytes play. */
  override fun write(b: ByteArray, off: Int, len: Int): Int {
    file?.write(b, off, len)
    keepPace(len)
    return len
  }

  override fun close() {
    file?.apply {
      seek(0)
      writeHeader(length().toInt() - 44)
      close()
    }
    file = null
    super.close()
  }

  private fun RandomAccessFile.writeHeader(dataSize: Int) {
    fun int(v: Int) = write(byteArrayOf(v.toByte(), (v shr 8).toByte(), (v shr 16).toByte(), (v shr 24).toByte()))
    fun short(v: Int) = write(byteArrayOf(v.toByte(), (v shr 8).toByte()))
    writeBytes("RIFF"); int(36 + dataSize); writeBytes("WAVEfmt "); int(16); short(1); short(stubFormat.channels)
    int(stubFormat.sampleRate.toInt()); int(bytesPerSecond.toInt()); short(stubFormat.frameSize); short(stubFormat.sampleSizeInBits)
    writeBytes("data"); int(dataSize)
  }
}

object WavMixer : Mixer {
  val info = object : Mixer.Info(MIXER_NAME, "stubs", "Microphone and speaker on WAV files", "1") {}
  val microphoneInfo = DataLine.Info(TargetDataLine::class.java, stubFormat)
  val speakerInfo = DataLine.Info(SourceDataLine::class.java, stubFormat)

  override fun getMixerInfo() = info
  override fun getSourceLineInfo() = arrayOf<Line.Info>(speakerInfo)
  override fun getTargetLineInfo() = arrayOf<Line.Info>(microphoneInfo)
  override fun getSourceLineInfo(info: Line.Info) = sourceLineInfo.filter { info.matches(it) }.toTypedArray()
  override fun getTargetLineInfo(info: Line.Info) = targetLineInfo.filter { info.matches(it) }.toTypedArray()
  override fun isLineSupported(info: Line.Info) = info.matches(speakerInfo) || info.matches(microphoneInfo)
  override fun getLine(info: Line.Info): Line = when {
    info.matches(microphoneInfo) -> WavMicrophone()
    info.matches(speakerInfo) -> WavSpeaker()
    else -> throw IllegalArgumentException("Unsupported line $info")
  }
  override fun getMaxLines(info: Line.Info) = AudioSystem.NOT_SPECIFIED
  /**
   * No open lines are ever reported, unlike a Java Sound mixer, which lists the lines currently
   * open on it.
   */
  override fun getSourceLines() = emptyArray<Line>()
  override fun getTargetLines() = emptyArray<Line>()
  override fun synchronize(lines: Array<out Line>?, maintainSync: Boolean) = throw IllegalArgumentException()
  override fun unsynchronize(lines: Array<out Line>?) {}
  override fun isSynchronizationSupported(lines: Array<out Line>?, maintainSync: Boolean) = false
  override fun getLineInfo() = Line.Info(Mixer::class.java)
  override fun open() {}
  override fun close() {}
  /**
   * Always open, with open and close doing nothing, whereas a Java Sound mixer is open only
   * between open and close.
   */
  override fun isOpen() = true
  override fun getControls() = emptyArray<Control>()
  override fun isControlSupported(control: Control.Type?) = false
  override fun getControl(control: Control.Type?): Control = throw IllegalArgumentException("$control")
  override fun addLineListener(listener: LineListener?) {}
  override fun removeLineListener(listener: LineListener?) {}
}
