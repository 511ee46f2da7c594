package com.selnolia.apps.visualModeler.translate;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;

/**
 * Writes a file in the given encoding on close(), and only when its content changed, so that an
 * unchanged translated model keeps the date the configurator's cache goes by.
 */
public class FileChangedWriter extends StringWriter {
    private final File m_file;
    private final String m_encoding;

    public FileChangedWriter(String fileName, String encoding) throws IOException {
        m_file = new File(fileName);
        m_encoding = encoding;
        // Fails at construction, before any text is written, when the path is a directory or its
        // parent directory is missing. A bare file name has no parent and is allowed.
        if (m_file.isDirectory() || (m_file.getParentFile() != null && !m_file.getParentFile().isDirectory())) {
            throw new IOException("Cannot write " + fileName);
        }
    }

    public void close() throws IOException {
        // The encoding is applied only here, so an unknown encoding name fails on close, not in
        // the constructor.
        byte[] content = toString().getBytes(m_encoding);
        // A file whose bytes are equal is left untouched and keeps its date. A second close then
        // writes nothing.
        if (!m_file.exists() || !java.util.Arrays.equals(content, Files.readAllBytes(m_file.toPath()))) {
            Files.write(m_file.toPath(), content);
        }
    }
}
