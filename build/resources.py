#!/usr/bin/env python3
"""Prepares the Android side of the Maven build (run by exec-maven-plugin at generate-sources).

1. Installs Debian's aapt and android-framework-res when they are missing.
2. Unpacks every AAR that maven-dependency-plugin copied to target/aars: its classes (classes.jar and
   libs/*.jar) go to target/classes (androidx.test ones, Robolectric's, to target/test-classes), its res/
   is rewritten into a form that aapt 1 accepts.
3. Runs aapt once: R for the app and for each library package, and the resources apk for Robolectric.
4. Writes com/android/tools/test_config.properties, by which Robolectric finds the app.
"""
import os, re, shutil, subprocess, sys, zipfile

root, framework = sys.argv[1], sys.argv[2]
target = os.path.join(root, "target")
aars, unpacked = os.path.join(target, "aars"), os.path.join(target, "aar-res")
classes, test_classes = os.path.join(target, "classes"), os.path.join(target, "test-classes")
gen = os.path.join(target, "generated-sources", "r")
apk = os.path.join(target, "resources.apk")
manifest = os.path.join(root, "src", "main", "AndroidManifest.xml")

if not shutil.which("aapt") or not os.path.exists(framework):
    env = dict(os.environ, DEBIAN_FRONTEND="noninteractive")
    subprocess.run(["apt-get", "update", "-qq"], check=True, env=env)
    subprocess.run(["apt-get", "install", "-y", "-qq", "aapt", "android-framework-res"], check=True, env=env)


def extract_classes(jar, into):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if name.endswith(".class") and not name.startswith("META-INF/"):
                z.extract(name, into)


def rewrite_values(text):
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr\s[^>]*name="android:[^>]*>',
                  lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), text)

    def dedupe(match):
        seen, out = set(), []
        for line in re.split(r'(?=<attr\s)', match.group(0)):
            name = re.match(r'<attr\s[^>]*?name="([^"]+)"', line)
            if name and name.group(1) in seen:
                # drop the repeated <attr .../> (or <attr ...>...</attr>) but keep what follows it
                line = re.sub(r'^<attr\s[^>]*/>|^<attr\s.*?</attr>', '', line, count=1, flags=re.S)
            elif name:
                seen.add(name.group(1))
            out.append(line)
        return "".join(out)

    return re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe, text, flags=re.S)


shutil.rmtree(unpacked, ignore_errors=True)
os.makedirs(classes, exist_ok=True)
os.makedirs(test_classes, exist_ok=True)
res_dirs, packages = [], []
for aar in sorted(os.listdir(aars)) if os.path.isdir(aars) else []:
    into = test_classes if aar.startswith("androidx.test.") else classes
    name = aar[:-len(".aar")]
    with zipfile.ZipFile(os.path.join(aars, aar)) as z:
        for entry in z.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                jar = os.path.join(unpacked, name + "-" + entry.replace("/", "_"))
                os.makedirs(unpacked, exist_ok=True)
                with open(jar, "wb") as out:
                    out.write(z.read(entry))
                extract_classes(jar, into)
        res = [e for e in z.namelist() if e.startswith("res/") and not e.endswith("/")]
        if into is test_classes or not res:
            continue
        package = re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode()).group(1)
        base = os.path.join(unpacked, name, "res")
        defined, referenced = set(), set()
        for entry in res:
            path = os.path.join(unpacked, name, entry)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            data = z.read(entry)
            if entry.endswith(".xml"):
                text = data.decode("utf-8")
                if "/values" in entry:
                    text = rewrite_values(text)
                for item in re.findall(r'<item\s[^>]*type="id"[^>]*>', text):
                    defined.update(re.findall(r'name="([^"]+)"', item))
                referenced.update(re.findall(r'@id/([A-Za-z0-9_.]+)', text))
                data = text.encode("utf-8")
            with open(path, "wb") as out:
                out.write(data)
        missing = sorted(referenced - defined)
        if missing:
            os.makedirs(os.path.join(base, "values"), exist_ok=True)
            with open(os.path.join(base, "values", "aapt_ids.xml"), "w") as out:
                out.write("<resources>\n%s</resources>\n" % "".join(
                    '    <item type="id" name="%s"/>\n' % i for i in missing))
        res_dirs.append(base)
        packages.append(package)

shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest, "-I", framework,
       "-J", gen, "-F", apk, "-S", os.path.join(root, "src", "main", "res")]
for res in res_dirs:
    cmd += ["-S", res]
assets = os.path.join(root, "src", "main", "assets")
if os.path.isdir(assets):
    cmd += ["-A", assets]
if packages:
    cmd += ["--extra-packages", ":".join(sorted(set(packages)))]
subprocess.run(cmd, check=True)

config = os.path.join(test_classes, "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as out:
    out.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n" % (
        manifest, apk, re.search(r'package="([^"]+)"', open(manifest).read()).group(1)))
