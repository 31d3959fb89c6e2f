package id.delta.linestickerstowhatsapp

import java.nio.file.Files
import kotlin.concurrent.thread

/**
 * Starts stubs/server/server.py on a free port with a fresh copy of its data and points
 * CipherClient at it, unless cipher.baseUrl is already set (the README start command runs its own).
 */
object StubServer {
    private var process: Process? = null

    fun start(): String {
        System.getProperty("cipher.baseUrl")?.let { return it }
        val data = Files.createTempDirectory("server").toFile()
        val p = ProcessBuilder("python3", "stubs/server/server.py", "--port", "0", "--data", data.path)
            .redirectErrorStream(true).start()
        val output = p.inputStream.bufferedReader()
        val line = output.readLine()
        thread(isDaemon = true) { output.forEachLine { } }
        val base = line.substringAfter("serving on ").trim() + "exec"
        process = p
        System.setProperty("cipher.baseUrl", base)
        Runtime.getRuntime().addShutdownHook(Thread { p.destroy() })
        return base
    }

    /**
     * Runs [block] with the server stopped (SIGSTOP), so its answers wait as a phone's network
     * answers wait for its first frame; then lets it go on.
     */
    fun <T> holdDuring(block: () -> T): T {
        val pid = process?.pid()?.toString() ?: return block()
        ProcessBuilder("sh", "-c", "kill -STOP $pid").start().waitFor()
        try {
            return block()
        } finally {
            ProcessBuilder("sh", "-c", "kill -CONT $pid").start().waitFor()
        }
    }

    fun stop() {
        process?.let {
            it.destroy()
            System.clearProperty("cipher.baseUrl")
        }
        process = null
    }
}
