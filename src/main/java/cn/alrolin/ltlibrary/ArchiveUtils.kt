/*
 * Static helpers that zip files and folders recursively and extract zip archives into a directory,
 * with an optional charset for entry names and an optional name-prefix filter. Every extraction
 * routine checks each entry's target with ensureInsideDir before writing, so an entry that
 * resolves outside dest stops the extraction with an IOException. The object also holds coroutine
 * marker symbols, a waiter-list helper, a routine that resumes a continuation with a
 * DispatchedTask's result, and small character, byte and URI checks.
 */
package cn.alrolin.ltlibrary

import android.net.Uri
import android.text.TextUtils
import kotlinx.coroutines.internal.Symbol
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.math.BigInteger
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.Enumeration
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

/**
 * 压缩、解压及协程相关的工具方法
 */
object ArchiveUtils {
    /**
     * Each file becomes one entry named prefix plus file name, and a folder recurses with its name
     * appended: dirName 'docs' and folder 'img' holding 'a.png' give 'docs/img/a.png'. An empty
     * dirName puts entries at the root, and an empty folder adds no entry, since only files call
     * putNextEntry. The caller finishes and closes the stream.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun addToZip(zipOutputStream: ZipOutputStream, dirName: String, vararg files: File) {
        // 定义一个1024字节的缓冲区
        val buffer = ByteArray(1024)
        // 确保目录名以/结尾
        var prefix = dirName
        if (!TextUtils.isEmpty(prefix) && !prefix.endsWith("/")) {
            prefix = "$prefix/"
        }
        for (file in files) {
            // 判断文件是否存在
            if (!file.exists()) {
                throw IOException("The file is not exists: " + file.getPath())
            }
            // 如果是目录，就递归放入
            if (file.isDirectory()) {
                addToZip(zipOutputStream, prefix + file.getName() + "/", *file.listFiles())
                continue
            }
            // 将file封装成ZipEntry
            FileInputStream(file).use { input ->
                val zipEntry = ZipEntry(prefix + file.getName())
                // 压缩数据
                zipOutputStream.putNextEntry(zipEntry)
                // 读取源文件，写入
                var len: Int
                // read returns -1 at end of stream, which ends the copy; each pass writes only the
                // len bytes just read.
                while (input.read(buffer).also { len = it } > 0) {
                    zipOutputStream.write(buffer, 0, len)
                }
                zipOutputStream.closeEntry()
            }
        }
    }

    /**
     * Named marker constants; each declaration creates its own Symbol instance.
     */
    @JvmField
    val NONE = Symbol("NONE")


    @JvmField
    val PENDING = Symbol("PENDING")

    @JvmField
    val REMOVED_TASK = Symbol("REMOVED_TASK")

    @JvmField
    val CLOSED_EMPTY = Symbol("CLOSED_EMPTY")

    @JvmField
    val NULL = Symbol("NULL")


    @JvmField
    val LOCKED = Symbol("LOCKED")


    @JvmField
    val UNLOCKED = Symbol("UNLOCKED")


    @JvmField
    val LOCKED_MUTEX = kotlinx.coroutines.sync.Empty(LOCKED)


    @JvmField
    val UNLOCKED_MUTEX = kotlinx.coroutines.sync.Empty(UNLOCKED)

    @JvmField
    val UNLOCK_FAIL = Symbol("UNLOCK_FAIL")

    /**
     * Grows the holder lazily: null becomes the waiter itself, a single waiter becomes an
     * ArrayList of both, and an existing ArrayList gets the waiter appended in place. Callers must
     * store the return value, since the first two cases return a new holder.
     */
    @JvmStatic
    fun appendWaiter(o: Any?, waiter: kotlinx.coroutines.internal.Waiter?): Any? {
        var existing: Any? = o
        if (existing == null) {
            existing = waiter
        } else if (existing is ArrayList<*>) {
            (existing as ArrayList<Any?>).add(waiter)
        } else {
            val list = ArrayList<Any?>(4)
            list.add(existing)
            list.add(waiter)
            existing = list
        }

        return existing
    }

    @JvmStatic
    fun resumeWithResult(task: kotlinx.coroutines.DispatchedTask, delegate: kotlin.coroutines.Continuation<Any?>, atomic: Boolean) {
        // The state is taken once and serves both the exception check and, when there is no
        // exception, getSuccessfulResult.
        val state = task.takeState()
        val result: Result<Any?>
        val exception: kotlin.Throwable? = task.getExceptionalResult(state)
        if (exception != null) {
            result = Result.failure(exception)
        } else {
            result = Result.success(task.getSuccessfulResult(state))
        }

        // When atomic, the delegate must be a kotlinx.coroutines.internal.DispatchedContinuation. The
        // thread context is switched for the resume and restored afterward, unless
        // UndispatchedCoroutine.updateUndispatchedCompletion returned a continuation whose
        // clearThreadContext() is false.
        if (atomic) {
            val dispatched = delegate as kotlinx.coroutines.internal.DispatchedContinuation
            val continuation =
                dispatched.continuation
            val context = continuation.context
            val oldValue = kotlinx.coroutines.internal.ThreadContext.updateThreadContext(context, dispatched.countOrElement)
            val undispatchedCompletion =
                if (oldValue !== kotlinx.coroutines.internal.ThreadContext.NO_THREAD_ELEMENTS) {
                    kotlinx.coroutines.UndispatchedCoroutine.updateUndispatchedCompletion(continuation, context, oldValue)
                } else null

            try {
                dispatched.continuation.resumeWith(result)
            } finally {
                if (undispatchedCompletion == null || undispatchedCompletion.clearThreadContext()) {
                    kotlinx.coroutines.internal.ThreadContext.restoreThreadContext(context, oldValue)
                }
            }
        } else {
            // The non-atomic path resumes the delegate directly, with no thread-context switch.
            delegate.resumeWith(result)
        }
    }

    /**
     * 将 BigInteger转换为指定 64位长度的整数数组
     */
    @JvmStatic
    fun toIntWords(big: BigInteger): IntArray {

        // Splits the number into 64 words of 32 bits, least significant first, by repeated
        // division by 2^32. For 2^32 + 5, output[0] is 5, output[1] is 1 and the rest are 0. Bits
        // above bit 2047 are dropped, and toInt keeps the low 32 bits, so a remainder of 2^32 - 1
        // is stored as -1.
        val intSize = 64

        val output = IntArray(intSize)

        var value = big

        // 2^32
        val divisor = BigInteger.ZERO.setBit(32)

        for (i in 0 until intSize) {

            val result = value.divideAndRemainder(divisor)

            value = result[0]

            output[i] = result[1].toInt()

        }

        return output

    }

    @JvmStatic
    fun isMediaUri(uri: Uri?): Boolean {
        // True only for content URIs whose authority is exactly 'media'. Both checks are
        // case-sensitive, and a null uri gives false.
        return uri != null && "content".equals(uri.scheme) && "media".equals(uri.authority)
    }

    /**
     * Creates dest if needed and writes every entry below it, decoding entry names with ZipFile's
     * default, UTF-8. Existing files at the same paths are overwritten.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun unzip(file: File, dest: File) {
        // 判断文件是否存在
        if (!file.exists()) {
            throw IOException("The file is not exists: " + file.getName())
        }

        // 目标文件夹不存在，则创建文件
        if (!dest.exists()) {
            dest.mkdirs()
        }

        // 如果不是文件夹
        if (!dest.isDirectory()) {
            throw IOException("The destination is exists and not a directory.")
        }

        ZipFile(file).use { zipFile ->
            val entries: Enumeration<out ZipEntry> = zipFile.entries()

            val entryPaths: MutableList<String?> = ArrayList()

            while (entries.hasMoreElements()) {
                val entry = entries.nextElement()

                // Zip entry names use '/', so plain concatenation gives the target: dest /data/out
                // with entry 'a/b.txt' gives /data/out/a/b.txt, and its parent /data/out/a is cut
                // at the last '/'.
                val name = dest.getAbsolutePath() + "/" + entry.getName()

                // The check runs before anything for this entry is created, so an entry like
                // '../x' throws and ends the loop; files already extracted stay on disk.
                ensureInsideDir(dest, File(name))

                if (entry.isDirectory()) {
                    val destFile = File(name)
                    destFile.mkdirs()
                } else {
                    zipFile.getInputStream(entry).use { input ->
                        val fileDir = File(name.substring(0, name.lastIndexOf('/')))

                        if (!fileDir.exists()) {
                            fileDir.mkdirs()
                        }

                        FileOutputStream(name).use { fos ->
                            val buffer = ByteArray(1024)

                            var len: Int

                            while ((input.read(buffer).also { len = it }) > 0) {
                                fos.write(buffer, 0, len)
                            }
                        }
                    }
                    entryPaths.add(name)
                }
            }
        }
    }

    /**
     * Same as the two-argument unzip, except that entry names are decoded with the given charset.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun unzip(file: File, dest: File, charset: String?) {
        // 判断文件是否存在
        if (!file.exists()) {
            throw IOException("The file is not exists: " + file.getName())
        }

        // 目标文件夹不存在，则创建文件
        if (!dest.exists()) {
            dest.mkdirs()
        }

        // 如果不是文件夹
        if (!dest.isDirectory()) {
            throw IOException("The destination is exists and not a directory.")
        }

        ZipFile(file, ZipFile.OPEN_READ, Charset.forName(charset)).use { zipFile ->
            val entries: Enumeration<out ZipEntry?> = zipFile.entries()

            val entryPaths: MutableList<String?> = ArrayList()

            while (entries.hasMoreElements()) {
                val entry: ZipEntry? = entries.nextElement()

                val name = dest.getAbsolutePath() + "/" + entry!!.getName()

                ensureInsideDir(dest, File(name))

                if (entry.isDirectory()) {
                    val destFile = File(name)
                    destFile.mkdirs()
                } else {
                    zipFile.getInputStream(entry).use { input ->
                        val fileDir = File(name.substring(0, name.lastIndexOf('/')))

                        if (!fileDir.exists()) {
                            fileDir.mkdirs()
                        }

                        FileOutputStream(name).use { fos ->
                            val buffer = ByteArray(1024)

                            var len: Int

                            while ((input.read(buffer).also { len = it }) > 0) {
                                fos.write(buffer, 0, len)
                            }
                        }
                    }
                    entryPaths.add(name)
                }
            }
        }
    }

    /**
     * Extracts only entries whose names start with prefix, keeping the full name below dest:
     * prefix 'assets/' and entry 'assets/img/x.png' write dest/assets/img/x.png. An empty prefix
     * matches every entry.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun unzipEntriesWithPrefix(file: File, dest: File, charset: String?, prefix: String) {
        // 判断文件是否存在
        if (!file.exists()) {
            throw IOException("The file is not exists: " + file.getName())
        }

        // 目标文件夹不存在，则创建文件
        if (!dest.exists()) {
            dest.mkdirs()
        }

        // 如果不是文件夹
        if (!dest.isDirectory()) {
            throw IOException("The file is not exists: " + file.getName())
        }

        ZipFile(file, ZipFile.OPEN_READ, Charset.forName(charset)).use { zipFile ->
            val entries: Enumeration<out ZipEntry?> = zipFile.entries()

            val entryPaths: MutableList<String?> = ArrayList()

            while (entries.hasMoreElements()) {
                val entry: ZipEntry? = entries.nextElement()

                if (!entry!!.getName().startsWith(prefix)) {
                    continue
                }

                val destFile = File(dest, entry.getName())

                ensureInsideDir(dest, destFile)

                if (entry.isDirectory()) {
                    destFile.mkdirs()
                } else {
                    zipFile.getInputStream(entry).use { input ->
                        if (!destFile.getParentFile().exists()) {
                            destFile.getParentFile().mkdirs()
                        }

                        FileOutputStream(destFile).use { fos ->
                            val buffer = ByteArray(1024)

                            var len: Int

                            while ((input.read(buffer).also { len = it }) > 0) {
                                fos.write(buffer, 0, len)
                            }
                        }
                    }
                    entryPaths.add(destFile.getAbsolutePath())
                }
            }
        }
    }

    /**
     * Accepts the no-break space U+00A0, which only isSpaceChar allows, and tab or newline, which
     * only isWhitespace allows.
     */
    @JvmStatic
    fun isWhitespaceOrSpace(c: Char): Boolean {
        return Character.isWhitespace(c) || Character.isSpaceChar(c)
    }

    /**
     * With ignoreCase it also matches after uppercasing both chars, or after uppercasing and then
     * lowercasing both, which catches letters whose upper forms differ but whose lower forms
     * agree.
     */
    @JvmStatic
    fun charMatches(thisChar: Char, otherChar: Char, ignoreCase: Boolean): Boolean {
        if (thisChar == otherChar) {
            return true
        }

        if (!ignoreCase) {
            return false
        }

        val thisUpper = thisChar.uppercaseChar()
        val otherUpper = otherChar.uppercaseChar()

        return thisUpper == otherUpper
                || thisUpper.lowercaseChar() == otherUpper.lowercaseChar()
    }

    /**
     * Offsets and length come before the arrays, unlike System.arraycopy; a range past either
     * array's end throws IndexOutOfBoundsException.
     */
    @JvmStatic
    fun copyBytes(srcOffset: Int, dstOffset: Int, length: Int, src: ByteArray, dst: ByteArray) {
        System.arraycopy(src, srcOffset, dst, dstOffset, length)
    }

    /**
     * Canonical paths resolve '..' and symbolic links, so the check applies to where the file
     * really lands. The trailing separator keeps /out2/x from passing as inside /out, and a path
     * equal to dest itself is allowed.
     */
    @Throws(IOException::class)
    private fun ensureInsideDir(dest: File, target: File) {
        val base = dest.getCanonicalPath()
        val prefix = if (base.endsWith(File.separator)) base else base + File.separator
        val path = target.getCanonicalPath()
        if (path != base && !path.startsWith(prefix)) {
            throw IOException("The entry is outside of the target directory: " + target.getPath())
        }
    }
}
