#!/usr/bin/env python3
"""Build step run by the pom in `initialize`, before the compilers.

  prepare.py "<package folders>" "<excluded files>"

1. target/src: links to the first-commit sources that are in the build (the folders
   named in the pom's app.packages, less app.excluded).
2. The AARs that maven-dependency-plugin copied to target/aars: classes.jar and libs/*.jar
   unpacked into target/classes (runtime) or target/test-classes (test only); their res/
   unpacked and patched for Debian's aapt 1.
3. target/res: src/main/res plus values/public.xml, which pins every resource that the
   committed R.java files name to the id they give it.
4. target/src: the `_LazyMapKey` class Dagger needs beside each `@LazyClassKey(X.class)` method of
   the sources in the build (it writes them only for modules whose source it processes).
5. aapt packages the app's and the AARs' resources into target/resources.ap_ and writes the
   AAR packages' R classes into target/src; Robolectric finds the apk through
   test_config.properties.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
JAVA = os.path.join(BASE, "src", "main", "java")
RES = os.path.join(BASE, "src", "main", "res")
MANIFEST = os.path.join(BASE, "src", "main", "AndroidManifest.xml")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def link_sources(packages, excluded):
    src = os.path.join(TARGET, "src")
    shutil.rmtree(src, ignore_errors=True)
    for package in packages:
        top = os.path.join(JAVA, package)
        walk = [(os.path.dirname(top), [], [os.path.basename(top)])] if os.path.isfile(top) else os.walk(top)
        for root, _, files in walk:
            for name in files:
                path = os.path.join(root, name)
                rel = os.path.relpath(path, JAVA)
                if rel in excluded or not name.endswith((".kt", ".java")):
                    continue
                dest = os.path.join(src, rel)
                os.makedirs(os.path.dirname(dest), exist_ok=True)
                if not os.path.exists(dest):
                    os.symlink(path, dest)


def unpack_jars(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for entry in z.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                with z.open(entry) as jar, zipfile.ZipFile(jar) as classes:
                    classes.extractall(dest)


def patch_values(path):
    with open(path, encoding="utf-8") as f:
        text = f.read()
    new = re.sub(r"<id\s+name=", '<item type="id" name=', text)
    new = re.sub(r'(<item type="id" name="[^"]*")\s*/>', r"\1/>", new)
    new = re.sub(r'\s+android:lStar="[^"]*"', "", new)
    new = re.sub(r'<item name="android:lStar">[^<]*</item>', "", new)
    new = re.sub(r'<attr name="android:lStar"\s*/>', "", new)
    if new != text:
        with open(path, "w", encoding="utf-8") as f:
            f.write(new)


def unpack_res(aar, dest):
    """Returns (package, res folder or None) of one AAR."""
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        manifest = z.read("AndroidManifest.xml").decode("utf-8") if "AndroidManifest.xml" in names else ""
        has_r = "R.txt" in names and z.read("R.txt").strip()
        res = [n for n in names if n.startswith("res/") and not n.endswith("/")]
        if res:
            shutil.rmtree(dest, ignore_errors=True)
            for n in res:
                z.extract(n, dest)
    package = re.search(r'package="([^"]+)"', manifest)
    resdir = os.path.join(dest, "res") if res else None
    if resdir:
        for values in glob.glob(os.path.join(resdir, "*", "*.xml")):
            patch_values(values)
    return (package.group(1) if package and (has_r or res) else None), resdir


def unpack_aars():
    main = sorted(glob.glob(os.path.join(TARGET, "aars", "main", "*.aar")))
    names = {os.path.basename(a) for a in main}
    tests = [a for a in sorted(glob.glob(os.path.join(TARGET, "aars", "all", "*.aar")))
             if os.path.basename(a) not in names]
    stamps = os.path.join(TARGET, "aars", "stamps")
    os.makedirs(stamps, exist_ok=True)
    for aar, dest in [(a, "classes") for a in main] + [(a, "test-classes") for a in tests]:
        stamp = os.path.join(stamps, os.path.basename(aar))
        if not os.path.exists(stamp):
            unpack_jars(aar, os.path.join(TARGET, dest))
            open(stamp, "w").close()
    packages, overlays = [], []
    for aar in main:
        package, resdir = unpack_res(aar, os.path.join(TARGET, "aar-res", os.path.basename(aar)[:-4]))
        if package and package not in packages:
            packages.append(package)
        if resdir:
            overlays.append(resdir)
    return packages, overlays


def committed_ids():
    ids = {}
    for r in glob.glob(os.path.join(JAVA, "**", "R.java"), recursive=True):
        kind = None
        for line in open(r, encoding="utf-8"):
            m = re.search(r"class (\w+) \{", line)
            if m and m.group(1) != "R":
                kind = m.group(1)
            m = re.search(r"int (\w+) = (0x[0-9a-fA-F]+|\d+);", line)
            if m and kind:
                ids[(kind, m.group(1))] = int(m.group(2), 0)
    return ids


def app_resources():
    """(type, name with '.' as '_') -> real name, for each resource in src/main/res."""
    found = {}
    for folder in glob.glob(os.path.join(RES, "*")):
        kind = os.path.basename(folder).split("-")[0]
        for path in glob.glob(os.path.join(folder, "*")):
            if kind == "values":
                text = open(path, encoding="utf-8").read()
                for tag, name in re.findall(r'<(string|plurals|color|style|dimen|array|string-array|bool|integer)\s+name="([^"]+)"', text):
                    tag = {"string-array": "array"}.get(tag, tag)
                    found[(tag, name.replace(".", "_"))] = name
            else:
                name = os.path.basename(path).split(".")[0]
                found[(kind, name)] = name
    return found


def write_res():
    res = os.path.join(TARGET, "res")
    shutil.rmtree(res, ignore_errors=True)
    if os.path.isdir(RES):
        shutil.copytree(RES, res)
    os.makedirs(os.path.join(res, "values"), exist_ok=True)
    ids, found = committed_ids(), app_resources()
    lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
    for (kind, field), value in sorted(ids.items(), key=lambda kv: kv[1]):
        if (kind, field) in found:
            lines.append(f'    <public type="{kind}" name="{found[(kind, field)]}" id="0x{value:08x}" />')
    lines.append("</resources>")
    with open(os.path.join(res, "values", "public.xml"), "w", encoding="utf-8") as f:
        f.write("\n".join(lines) + "\n")
    return res


def write_lazy_map_keys():
    """`<Outer>_<Nested>_<Method>_LazyMapKey` naming X's binary name, for each @LazyClassKey(X.class)."""
    src = os.path.join(TARGET, "src")
    for path in glob.glob(os.path.join(src, "**", "*.java"), recursive=True):
        text = open(path, encoding="utf-8").read()
        if "@LazyClassKey(" not in text:
            continue
        package = re.search(r"^package ([\w.]+);", text, re.M).group(1)
        imports = dict((m.group(2), m.group(1)) for m in re.finditer(r"^import ([\w.]+\.(\w+));", text, re.M))
        outer = os.path.basename(path)[:-5]
        for m in re.finditer(r"@LazyClassKey\(\s*([\w.]+)\.class\s*\)[^;{]*?\b(\w+)\s*\(", text, re.S):
            key, method = m.group(1), m.group(2)
            nested = re.findall(r"\bclass (\w+)\s*(?:\{|extends|implements)", text[:m.start()])[-1]
            first, _, rest = key.partition(".")
            binary = imports.get(first, key if "." in key and first[0].islower() else f"{package}.{first}")
            if rest and not (first[0].islower()):
                binary += "$" + rest.replace(".", "$")
            name = "_".join(n for n in (outer, nested if nested != outer else "") if n) + f"_{method[0].upper()}{method[1:]}_LazyMapKey"
            with open(os.path.join(os.path.dirname(path), name + ".java"), "w", encoding="utf-8") as f:
                f.write(f"""package {package};

import dagger.internal.IdentifierNameString;
import dagger.internal.KeepFieldType;

@IdentifierNameString
public final class {name} {{
  public static String lazyClassKeyName = "{binary}";

  @KeepFieldType
  static {binary.replace("$", ".")} keepFieldType;
}}
""")


def run_aapt(res, packages, overlays):
    apk = os.path.join(TARGET, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id", "--no-version-vectors",
           "-M", MANIFEST, "-I", FRAMEWORK, "-S", res]
    for o in overlays:
        cmd += ["-S", o]
    cmd += ["-J", os.path.join(TARGET, "src"), "-F", apk]
    if packages:
        cmd += ["--custom-package", packages[0]]
        if packages[1:]:
            cmd += ["--extra-packages", ":".join(packages[1:])]
    if subprocess.run(cmd).returncode:
        sys.exit("aapt failed")
    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={MANIFEST}\n"
                f"android_resource_apk={apk}\n"
                "android_custom_package=org.telvara.mochi\n")


def main():
    packages = sys.argv[1].split() if len(sys.argv) > 1 else []
    excluded = set(sys.argv[2].split()) if len(sys.argv) > 2 else set()
    link_sources(packages, excluded)
    write_lazy_map_keys()
    aar_packages, overlays = unpack_aars()
    run_aapt(write_res(), aar_packages, overlays)


if __name__ == "__main__":
    main()
