/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package bluej.pkgmgr;

import bluej.parser.entity.ClassLoaderResolver;
import bluej.parser.entity.EntityResolver;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** A project: one folder, opened as one package. Its libraries are the jars in its +libs folder. */
public class Project {
    private final File dir;

    public Project(File dir) {
        this.dir = dir.getAbsoluteFile();
    }

    public File getProjectDir() {
        return dir;
    }

    public Charset getProjectCharset() {
        return StandardCharsets.UTF_8;
    }

    public List<URL> getLibrariesClasspath() {
        List<URL> urls = new ArrayList<>();
        File[] jars = new File(dir, "+libs").listFiles((d, n) -> n.endsWith(".jar"));
        try {
            for (File jar : jars != null ? jars : new File[0]) urls.add(jar.toURI().toURL());
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
        return urls;
    }

    /** A class loader over the compiled classes of the folder and its libraries. */
    public ClassLoader getClassLoader() {
        List<URL> urls = new ArrayList<>(getLibrariesClasspath());
        try {
            urls.add(0, dir.toURI().toURL());
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
        return new URLClassLoader(urls.toArray(new URL[0]), Project.class.getClassLoader());
    }

    public EntityResolver getEntityResolver() {
        return new ClassLoaderResolver(getClassLoader());
    }
}
