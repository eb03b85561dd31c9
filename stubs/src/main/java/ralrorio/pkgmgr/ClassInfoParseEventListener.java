/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package ralrorio.pkgmgr;

import bluej.parser.symtab.ClassInfo;
import bluej.pkgmgr.Package;

import java.io.File;

public interface ClassInfoParseEventListener {
    boolean parseClassInfo(ClassInfo info, File sourceFile, Package pkg, ClassInfoParseEvent event);
}
