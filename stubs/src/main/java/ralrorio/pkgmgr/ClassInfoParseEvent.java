/* Stand-in for the host (a BlueJ build with the ralrorio hooks); not part of the extension. */
package ralrorio.pkgmgr;

import bluej.parser.symtab.ClassInfo;

/** Carries the class info a listener parsed in place of the host's parser. */
public class ClassInfoParseEvent {
    private ClassInfo info;

    public void setInfo(ClassInfo info) {
        this.info = info;
    }

    public ClassInfo getInfo() {
        return info;
    }
}
