package com.ibm.ba.flint.aop.parquet;

import com.ibm.ba.flint.crypto.ICryptoProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.lang.StringUtils;
import org.apache.hadoop.conf.Configurable;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.io.compress.CompressionCodec;
import org.apache.hadoop.io.compress.CompressionInputStream;
import org.apache.hadoop.io.compress.CompressionOutputStream;
import org.apache.hadoop.io.compress.Compressor;
import org.apache.hadoop.io.compress.Decompressor;
import org.apache.hadoop.util.ReflectionUtils;
import org.apache.parquet.hadoop.BadConfigurationException;
import org.apache.parquet.hadoop.CodecFactory;
import org.apache.parquet.hadoop.metadata.CompressionCodecName;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * Hooks Parquet page compression so that the compressed bytes of a page can be encrypted and
 * optionally preceded by a one-byte flag. Settings come from the codec's Hadoop configuration. The
 * system properties read at construction serve only as defaults.
 */
@Aspect
public class ParquetCryptoAspect {

    /**
     * the Hadoop configuration key, whether encrypted pages are expected.
     */
    public static final String CONF_ENCRYPTED_PAGES = "com.ibm.ba.parquet.encrypted-pages";

    /**
     * the Hadoop configuration key, whether an encrypted page flag is inserted before encrypted pages.
     */
    public static final String CONF_ENCRYPTED_PAGE_FLAG = "com.ibm.ba.parquet.encrypted-page-flag";

    /**
     * the Hadoop configuration key on how to load cryptographic provider.
     */
    public static final String CONF_CRYPTO_PROVIDER = "com.ibm.ba.parquet.crypto-provider";

    /**
     * One provider instance per class name, shared by every concurrent reader and writer that
     * names that class.
     */
    private final ConcurrentMap<String, ICryptoProvider> providers = new ConcurrentHashMap<>();

    /**
     * default for {@link #CONF_ENCRYPTED_PAGES}.
     */
    private boolean encryptedPagesEnabledBySysProp;

    /**
     * default for {@link #CONF_ENCRYPTED_PAGE_FLAG}.
     */
    private boolean encryptedPageFlagEnabledBySysProp;

    /**
     * default for {@link #CONF_CRYPTO_PROVIDER}.
     */
    private String cryptoProviderBySysProp;

    /**
     * Constructor.
     */
    public ParquetCryptoAspect() {
        // System properties are read once here. Later changes are seen only after
        // configureFromSysProps is called again.
        configureFromSysProps();
    }

    /**
     * Returns null for any codec that is not Configurable, including a null codec. Callers then
     * use only the system-property defaults.
     */
    private static Configuration getConfiguration(CompressionCodec codec) {
        if (codec instanceof Configurable) {
            return ((Configurable) codec).getConf();
        } else {
            // the codec may be null, in this case the defaults must apply.
            return null;
        }
    }

    private static ICryptoProvider loadCryptoProvider(final String providerClassName) {
        final Class<?> providerClass;
        try {
            // The provider class must be visible to this aspect's class loader and must have a
            // no-argument constructor. Any failure, including one thrown by the constructor, is
            // wrapped in a RuntimeException.
            providerClass = ParquetCryptoAspect.class.getClassLoader().loadClass(providerClassName);
            return (ICryptoProvider) providerClass.newInstance();
        } catch (final Exception ex) { // NOSONAR
            throw new RuntimeException("Failed to load crypto provider", ex);
        }
    }

    void configureFromSysProps() {
        // A missing value, or any value other than "true" (ignoring case), gives false.
        encryptedPagesEnabledBySysProp = Boolean.parseBoolean(System.getProperty(CONF_ENCRYPTED_PAGES, "false"));
        encryptedPageFlagEnabledBySysProp = Boolean
                .parseBoolean(System.getProperty(CONF_ENCRYPTED_PAGE_FLAG, "false"));
        // May be null. A provider name is only required once a page is actually encrypted or
        // decrypted.
        cryptoProviderBySysProp = System.getProperty(CONF_CRYPTO_PROVIDER);
    }

    /**
     * {@link CompressionCodec#createInputStream}.
     * 
     * @param in
     *        compressed bytes
     * @param decompressor
     *        the decompressor
     */
    @Pointcut("call(public org.apache.hadoop.io.compress.CompressionInputStream org.apache.hadoop.io.compress.CompressionCodec+.createInputStream(java.io.InputStream, org.apache.hadoop.io.compress.Decompressor)) && args(in, decompressor)")
    public void callCompressionCodecCreateInputStream(final InputStream in, final Decompressor decompressor) {
    }

    /**
     * {@link CompressionCodec#createOutputStream}.
     * 
     * @param out
     *        the compressed bytes
     * @param compressor
     *        the compressor
     */
    @Pointcut("\tcall( public org.apache.hadoop.io.compress.CompressionOutputStream org.apache.hadoop.io.compress.CompressionCodec+.createOutputStream(java.io.OutputStream, org.apache.hadoop.io.compress.Compressor)) && args(out, compressor)")
    public void callCompressionCodecCreateOutputStream(final OutputStream out, final Compressor compressor) {
    }

    /**
     * {@link CodecFactory#getCodec(CompressionCodecName)}.
     * 
     * @param compressionCodecName
     *        the codec name
     */
    @Pointcut(" call( protected org.apache.hadoop.io.compress.CompressionCodec org.apache.parquet.hadoop.CodecFactory.getCodec(org.apache.parquet.hadoop.metadata.CompressionCodecName)) && args(compressionCodecName)")
    public void callCodecFactoryGetCodec(final CompressionCodecName compressionCodecName) {
    }

    /**
     * within {@link BytesDecompressor} in {@link CodecFactory}.
     */
    @Pointcut("within( org.apache.parquet.hadoop.CodecFactory.BytesDecompressor+ )")
    public void withinParquetBytesDecompressor() {
    }

    /**
     * within {@link BytesCompressor} in {@link CodecFactory}.
     */
    @Pointcut("within( org.apache.parquet.hadoop.CodecFactory.BytesCompressor+ )")
    public void withinParquetBytesCompressor() {
    }

    /**
     * Creates a {@link CompressionCodec#createInputStream} on an input stream that reads the page flag and decrypts
     * the page, if configured.
     * 
     * @param in
     *        the compressed bytes
     * @param decompressor
     *        the decompressor (owned by codec)
     * @param pjp
     *        the pjp
     * @return the decompressing input stream (on the decrypted stream)
     * @throws Throwable
     *         whatever pjp throws
     */
    @Around("callCompressionCodecCreateInputStream(in, decompressor) && withinParquetBytesDecompressor()")
    public CompressionInputStream aroundParquetCompressionInputStream(final InputStream in,
            final Decompressor decompressor, final ProceedingJoinPoint pjp) throws Throwable {
        CompressionCodec codec = (CompressionCodec) pjp.getTarget();
        Configuration conf = getConfiguration(codec);
        // With neither setting on, the stream passes through untouched. Reader and writer must
        // agree on the flag setting, or the first data byte is misread as the flag.
        if (!hasEncryptedPages(conf) && !hasEncryptedPageFlag(conf)) {
            return (CompressionInputStream) pjp.proceed();
        }
        // Only the input stream is replaced. The decryption sits below decompression because pages
        // were compressed first and then encrypted.
        return (CompressionInputStream) pjp.proceed(new Object[] { prepareInputStream(in, conf), decompressor });
    }

    /**
     * Creates a {@link CompressionCodec#createOutputStream} on an output stream that writes the page flag and
     * encrypts the page, if configured.
     * 
     * @param out
     *        the output bytes (owned by caller)
     * @param compressor
     *        the compressor(owned by codec)
     * @param pjp
     *        the pjp
     * @return the compressing output stream (on the encrypting stream)
     * @throws Throwable
     *         whatever pjp throws
     */
    @Around("callCompressionCodecCreateOutputStream(out, compressor) && withinParquetBytesCompressor()")
    public CompressionOutputStream aroundParquetCompressionOutputStream(final OutputStream out,
            final Compressor compressor, final ProceedingJoinPoint pjp) throws Throwable {
        CompressionCodec codec = (CompressionCodec) pjp.getTarget();
        Configuration conf = getConfiguration(codec);
        if (!hasEncryptedPages(conf) && !hasEncryptedPageFlag(conf)) {
            return (CompressionOutputStream) pjp.proceed();
        }
        // Encryption wraps the stream that receives compressed output, so compression happens
        // before encryption.
        return (CompressionOutputStream) pjp.proceed(new Object[] { prepareOutputStream(out, conf), compressor });
    }

    /**
     * Returns the {@link CompressionCodec} for the given name, created with the configuration of the enclosing
     * {@link CodecFactory}.
     * 
     * @param compressionCodecName
     *        the compression codec name
     * @param pjp
     *        the proceeding join point
     * @return the compression codec
     * @throws Throwable
     *         any
     * @see CompressionCodecName
     */
    @Around("callCodecFactoryGetCodec(compressionCodecName)")
    public CompressionCodec aroundCodecFactoryGetCodec(final CompressionCodecName compressionCodecName,
            final ProceedingJoinPoint pjp) throws Throwable {
        // A codec name without a Hadoop codec class, such as an uncompressed one, yields a null
        // codec.
        final String codecClassName = compressionCodecName.getHadoopCompressionCodecClassName();
        if (codecClassName == null) {
            return null;
        }
        try {
            // The called factory is the target (Spark's ParquetCodecFactory calls through a static
            // accessor, so there is no calling instance). Its "configuration" field is declared in
            // CodecFactory. NoSuchFieldException and IllegalAccessException are not caught and
            // propagate to the caller.
            CodecFactory codecFactoryInstance = (CodecFactory) pjp.getTarget();
            Field configurationField = CodecFactory.class.getDeclaredField("configuration");
            configurationField.setAccessible(true);
            Configuration conf = (Configuration) configurationField.get(codecFactoryInstance);
            Class<?> codecClass = Class.forName(codecClassName);
            // A fresh codec is built on every call with the factory's configuration. This is what
            // lets getConfiguration see the per-factory encryption keys.
            return (CompressionCodec) ReflectionUtils.newInstance(codecClass, conf);
        } catch (ClassNotFoundException e) {
            throw new BadConfigurationException("Class " + codecClassName + " was not found", e);
        }
    }

    private boolean hasEncryptedPages(final Configuration conf) {
        if (null == conf) {
            return encryptedPagesEnabledBySysProp;
        } else {
            // A value in the configuration wins. The system property applies only when the key is
            // absent.
            return conf.getBoolean(CONF_ENCRYPTED_PAGES, encryptedPagesEnabledBySysProp);
        }
    }

    private boolean hasEncryptedPageFlag(final Configuration conf) {
        if (null == conf) {
            return encryptedPageFlagEnabledBySysProp;
        } else {
            return conf.getBoolean(CONF_ENCRYPTED_PAGE_FLAG, encryptedPageFlagEnabledBySysProp);
        }
    }

    private OutputStream prepareOutputStream(final OutputStream out, final Configuration conf) throws IOException {
        final boolean hasEncryptedPages = hasEncryptedPages(conf);
        final boolean hasEncryptedPageFlag = hasEncryptedPageFlag(conf);
        if (hasEncryptedPageFlag) {
            // The flag byte goes straight to the caller's stream ahead of any ciphertext and is
            // never encrypted. It is 1 for encrypted pages and 0 otherwise.
            out.write(hasEncryptedPages ? 1 : 0);
        }
        if (hasEncryptedPages) {
            return encryptOutputStream(out, conf);
        } else {
            return out;
        }
    }

    private InputStream prepareInputStream(final InputStream in, final Configuration conf) throws IOException {
        final boolean hasEncryptedPages = hasEncryptedPages(conf);
        final boolean hasEncryptedPageFlag = hasEncryptedPageFlag(conf);
        final boolean needsDecryption;
        if (hasEncryptedPageFlag) {
            // When a flag is expected, it alone decides and CONF_ENCRYPTED_PAGES is ignored. Any
            // non-zero byte means encrypted, and so does end of stream (-1).
            final int read = in.read();
            needsDecryption = 0 != read;
        } else {
            // Without a flag, the reader must be configured exactly like the writer.
            needsDecryption = hasEncryptedPages;
        }
        if (needsDecryption) {
            return decryptInputStream(in, conf);
        } else {
            return in;
        }
    }

    private OutputStream encryptOutputStream(final OutputStream out, final Configuration conf) {
        final ICryptoProvider provider = getCryptoProvider(conf);
        return new EncryptingOutputStream(out, provider);
    }

    private InputStream decryptInputStream(final InputStream in, final Configuration conf) throws IOException {
        final byte[] encryptedBytes;
        // For a ByteArrayInputStream, available() is exactly the remaining byte count, so a single
        // read fills the array.
        if (in instanceof ByteArrayInputStream) {
            // in that case, we can bypass one copy.
            encryptedBytes = new byte[in.available()];
            if (encryptedBytes.length != in.read(encryptedBytes)) {
                throw new IOException("Expected to read exactly " + encryptedBytes.length + " bytes!");
            }
            // Any byte left over means the page was not fully consumed into the ciphertext.
            if (in.read() != -1) {
                throw new IOException("Expected end of stream!");
            }
        } else {
            try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                // Reads until end of stream. The whole page is held in memory because the provider
                // decrypts complete arrays only.
                out.write(in);
                encryptedBytes = out.toByteArray();
            }
        }
        final ICryptoProvider provider = getCryptoProvider(conf);
        final byte[] decryptedBytes = provider.decryptBytes(encryptedBytes);
        return new ByteArrayInputStream(decryptedBytes);
    }

    private ICryptoProvider getCryptoProvider(final Configuration conf) {
        final String providerClassName;
        if (null == conf) {
            providerClassName = cryptoProviderBySysProp;
        } else {
            providerClassName = conf.get(CONF_CRYPTO_PROVIDER, cryptoProviderBySysProp);
        }
        // A null or empty provider name is rejected. This is reached only when a page is actually
        // encrypted or decrypted.
        if (StringUtils.isEmpty(providerClassName)) {
            throw new IllegalArgumentException("Configuration must specify a crypto provider");
        }
        // Loads each class at most once per aspect instance. A failed load stores nothing, so the
        // next call tries again.
        return providers.computeIfAbsent(providerClassName, ParquetCryptoAspect::loadCryptoProvider);
    }

    /**
     * Everything written is buffered, because the provider encrypts whole arrays. Nothing reaches
     * the wrapped stream before close.
     */
    static class EncryptingOutputStream extends OutputStream {
        private final OutputStream out;

        private final ICryptoProvider provider;

        private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        EncryptingOutputStream(final OutputStream out, final ICryptoProvider provider) {
            this.out = out;
            this.provider = provider;
        }

        @Override
        public void write(final int b) {
            buffer.write(b);
        }

        @Override
        public void write(final byte[] b, final int off, final int len) {
            buffer.write(b, off, len);
        }

        @Override
        public void flush() {
            // nothing to flush; the buffered content is encrypted and written on close.
        }

        @Override
        public void close() throws IOException {
            final byte[] bytes = buffer.toByteArray();
            // Each call to close encrypts and writes the whole buffer again, so the stream must be
            // closed exactly once.
            final byte[] encryptedBytes = provider.encryptBytes(bytes);
            out.write(encryptedBytes);
            // Closing also closes the caller's stream.
            out.close();
        }
    }
}
