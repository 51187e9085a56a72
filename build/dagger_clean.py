#!/usr/bin/env python3
"""Run by the pom before the Dagger pass: removes what the last pass wrote (the component, the
Hilt_ classes, its generated sources) and its maven-status record, so javac compiles them afresh."""
import glob
import os
import shutil

TARGET = os.path.join(os.path.dirname(os.path.dirname(os.path.abspath(__file__))), "target")
for pattern in ("**/Dagger*.class", "**/*_HiltComponents*.class", "**/Hilt_*.class"):
    for path in glob.glob(os.path.join(TARGET, "classes", "org", "telvara", pattern), recursive=True):
        os.remove(path)
for folder in ("generated-sources/dagger", "maven-status/maven-compiler-plugin/compile/dagger-pass"):
    shutil.rmtree(os.path.join(TARGET, folder), ignore_errors=True)
