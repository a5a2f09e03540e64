// Android part of the Maven build (run by gmavenplus in generate-sources):
// resolves the Android libraries transitively (highest version wins, as Gradle does),
// puts their classes into target/classes, merges their manifests into the app's,
// runs Debian's aapt over the app's and the libraries' res/, compiles the R classes
// and writes the test_config.properties that Robolectric reads.
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.resolution.ArtifactDescriptorRequest
import org.eclipse.aether.resolution.ArtifactRequest
import org.apache.maven.artifact.versioning.ComparableVersion
import java.util.zip.ZipFile
import javax.tools.ToolProvider

def base = project.basedir
def target = new File(project.build.directory)
def classes = new File(project.build.outputDirectory)
def work = new File(target, "android")
def pkg = project.properties['android.package']
def frameworkRes = project.properties['android.framework.res']
def roots = project.properties['android.libraries'].split(/[\s,]+/).findAll { it }
def pins = project.properties['android.pins'].split(/[\s,]+/).findAll { it }.collectEntries { def p = it.split(':'); [(p[0] + ':' + p[1]): p[2]] }
def skip = project.properties['android.skip'].split(/[\s,]+/).findAll { it } as Set

def system = session.container.lookup(RepositorySystem)
def repoSession = session.repositorySession
def repos = project.remoteProjectRepositories
new File(target, "empty-sourcepath").mkdirs()
work.mkdirs(); classes.mkdirs()

def unzip = { File zip, File dest, Closure keep ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            if (e.directory || !keep(e.name)) return
            def f = new File(dest, e.name)
            f.parentFile.mkdirs()
            z.getInputStream(e).withCloseable { i -> f.withOutputStream { o -> o << i } }
        }
    }
}

// 1. versions: highest wins, pins win over all
def chosen = [:]
def queue = new ArrayDeque(roots)
def cleanVersion = { String v -> v.replaceAll(/[\[\]()]/, '').split(',')[0].trim() }
while (!queue.isEmpty()) {
    def (g, a, v) = queue.poll().split(':')
    def ga = g + ':' + a
    if (skip.contains(ga)) continue
    v = pins[ga] ?: cleanVersion(v)
    if (chosen[ga] && new ComparableVersion(chosen[ga]) >= new ComparableVersion(v)) continue
    chosen[ga] = v
    def desc = system.readArtifactDescriptor(repoSession, new ArtifactDescriptorRequest(new DefaultArtifact(g, a, "pom", v), repos, null))
    desc.dependencies.each { d ->
        if (!d.optional && (d.scope in ['', 'compile', 'runtime'])) {
            queue.add(d.artifact.groupId + ':' + d.artifact.artifactId + ':' + d.artifact.version)
        }
    }
}

// 2. artifacts: classes into target/classes, res and manifest aside
def libs = [], missing = []
def stamp = new File(work, "libraries.txt")
def key = chosen.collect { k, v -> k + ':' + v }.sort().join('\n')
def fresh = !stamp.exists() || stamp.text != key || !new File(classes, "androidx").exists() || !new File(work, "libs").exists()
chosen.each { ga, v ->
    def (g, a) = ga.split(':')
    def file = null
    for (ext in ['aar', 'jar']) {
        try {
            file = system.resolveArtifact(repoSession, new ArtifactRequest(new DefaultArtifact(g, a, ext, v), repos, null)).artifact.file
            break
        } catch (Exception ignored) { }
    }
    if (file == null) { missing << ga + ":" + v; return }
    def dir = new File(work, "libs/" + ga.replace(':', '_'))
    libs << [ga: ga, dir: dir]
    if (!fresh) return
    dir.deleteDir(); dir.mkdirs()
    def unjar = { File jar -> unzip(jar, classes) { !it.startsWith('META-INF/') } }
    if (file.name.endsWith('.jar')) { unjar(file); return }
    unzip(file, dir) { true }
    def cj = new File(dir, "classes.jar")
    if (cj.exists()) unjar(cj)
    def jars = new File(dir, "libs")
    if (jars.isDirectory()) jars.eachFileMatch(~/.*\.jar/) { unjar(it) }
}
if (missing) throw new RuntimeException("cannot resolve " + missing)
stamp.text = key

// 3. library res: what aapt v1 (API 29) can read
def fixValues = { File f ->
    def t = f.text
    def n = t.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
             .replaceAll(/<attr format="[^"]*" (name="android:[^"]+")/, '<attr $1').replaceAll(/(<attr name="android:[^"]+")\s+format="[^"]*"/, '$1')
             .replaceAll(/<dimen name="([^"]+)">(-?[0-9.]+%)<\/dimen>/, '<item type="dimen" format="fraction" name="$1">$2</item>')
    if (n != t) f.text = n
}
def resDirs = []
libs.each { lib ->
    def res = new File(lib.dir, "res")
    if (!res.exists() || !res.list()) return
    if (fresh) {
        res.eachDir { d ->
            def m = d.name =~ /-v(\d+)/
            if (m.find() && (m.group(1) as int) > 29) { d.deleteDir(); return }
            if (d.name.startsWith('values')) d.eachFileMatch(~/.*\.xml/) { fixValues(it) }
            if (d.name.startsWith('layout')) d.eachFileMatch(~/.*\.xml/) { f -> f.text = f.text.replaceAll(/"@id\//, '"@+id/') }
        }
    }
    resDirs << res
}

// 4. manifest: the app's with the libraries' components and permissions
def gen = new File(target, "generated-sources/r")
gen.deleteDir(); gen.mkdirs()
def appManifest = new File(base, "src/main/AndroidManifest.xml").text
def entries = new StringBuilder(), perms = new StringBuilder()
def dropAttrs = ~/\s+(android:(enableOnBackInvokedCallback|foregroundServiceType|exported|directBootAware|visibleToInstantApps)="[^"]*"|tools:[A-Za-z]+="[^"]*")/
libs.each { lib ->
    def mf = new File(lib.dir, "AndroidManifest.xml")
    if (!mf.exists()) return
    def t = mf.text.replace('${applicationId}', pkg).replaceAll(/(?s)<!--.*?-->/, '')
    def app = t =~ /(?s)<application[^>]*?(\/>|>(.*?)<\/application>)/
    if (app.find() && app.group(2)) entries << app.group(2).replaceAll(dropAttrs, '') << '\n'
    (t =~ /(?s)<uses-permission[^>]*\/>/).each { p -> if (!appManifest.contains(p.replaceAll(/\s+/, ' '))) perms << p << '\n' }
}
def merged = appManifest.replaceFirst(/(?s)(<application[^>]*?)\/>/, '$1></application>')
merged = merged.replaceFirst('</application>', java.util.regex.Matcher.quoteReplacement(entries.toString() + '</application>'))
merged = merged.replaceFirst(/(<application)/, java.util.regex.Matcher.quoteReplacement(perms.toString()) + '$1')
if (!merged.contains('xmlns:tools')) merged = merged.replaceAll(/tools:[A-Za-z]+="[^"]*"/, '')
def mergedFile = new File(work, "AndroidManifest.xml")
mergedFile.text = merged

// 5. aapt: R for the app, the packed resources for Robolectric
def apk = new File(work, "resources.ap_")
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', mergedFile.path, '-I', frameworkRes, '-J', gen.path, '-F', apk.path,
           '--output-text-symbols', work.path, '-S', new File(base, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
def assets = new File(base, 'src/main/assets')
if (assets.exists()) cmd += ['-A', assets.path]
def proc = cmd.execute()
def out = new StringBuffer(), err = new StringBuffer()
proc.waitForProcessOutput(out, err)
if (proc.exitValue() != 0) { log.error(err.toString()); throw new RuntimeException("aapt failed") }

// 6. the libraries' R classes, from their R.txt, with the final ids
def finalIds = [:]
new File(work, "R.txt").eachLine { l -> def p = l.split(' ', 4); if (p.length == 4) finalIds[p[1] + ' ' + p[2]] = [p[0], p[3]] }
def done = [pkg] as Set
libs.each { lib ->
    def rtxt = new File(lib.dir, "R.txt"), mf = new File(lib.dir, "AndroidManifest.xml")
    if (!rtxt.exists() || !mf.exists()) return
    def lp = (mf.text =~ /package="([^"]+)"/)
    if (!lp.find() || !done.add(lp.group(1))) return
    def byType = [:].withDefault { [] }
    rtxt.eachLine { l ->
        def p = l.split(' ', 4)
        if (p.length < 4) return
        def v = finalIds[p[1] + ' ' + p[2]]
        if (v == null) return
        byType[p[1]] << "public static ${v[0]} ${p[2]} = ${v[0] == 'int[]' ? v[1] : v[1]};"
    }
    def src = new StringBuilder("package ${lp.group(1)};\npublic final class R {\n")
    byType.each { t, ls -> src << "public static final class ${t} {\n" << ls.join('\n') << "\n}\n" }
    src << "}\n"
    def f = new File(gen, lp.group(1).replace('.', '/') + "/R.java")
    f.parentFile.mkdirs(); f.text = src.toString()
}
def rFiles = []
gen.eachFileRecurse { if (it.name.endsWith('.java')) rFiles << it.path }
def javac = ToolProvider.systemJavaCompiler
def cp = project.compileClasspathElements.join(File.pathSeparator)
if (javac.run(null, null, null, (['-nowarn', '-d', classes.path, '-cp', cp, '-proc:none'] + rFiles) as String[]) != 0) throw new RuntimeException("R did not compile")

// 7. what Robolectric reads
def tc = new File(project.build.testOutputDirectory, "com/android/tools/test_config.properties")
tc.parentFile.mkdirs()
tc.text = "android_merged_manifest=${mergedFile.path}\nandroid_resource_apk=${apk.path}\nandroid_custom_package=${pkg}\n"
