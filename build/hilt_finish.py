#!/usr/bin/env python3
"""Run once, by hand, when every package is in the build (before switching the Dagger pass on).

  python3 build/hilt_finish.py

Adds what the Hilt processor would have written into the committed generated Java:
1. `@HiltViewModelMap` on `BindsModule.binds` and `@HiltViewModelMap.KeySet` on `KeyModule.provide`
   in every `*_HiltModules.java` (without them hiltViewModel() cannot create the view model);
2. the subcomponents' scope annotations in `MochiApplication_HiltComponents.java`.
Each edit is made only where missing, so running it again changes nothing.
"""
import glob
import os
import re

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
JAVA = os.path.join(BASE, "src", "main", "java")
MAP = "dagger.hilt.android.internal.lifecycle.HiltViewModelMap"
SCOPES = {
    "ActivityRetainedC": "dagger.hilt.android.scopes.ActivityRetainedScoped",
    "ViewModelC": "dagger.hilt.android.scopes.ViewModelScoped",
    "ActivityC": "dagger.hilt.android.scopes.ActivityScoped",
    "FragmentC": "dagger.hilt.android.scopes.FragmentScoped",
    "ViewC": "dagger.hilt.android.scopes.ViewScoped",
    "ViewWithFragmentC": "dagger.hilt.android.scopes.ViewScoped",
    "ServiceC": "dagger.hilt.android.scopes.ServiceScoped",
}


def add_import(text, name):
    if f"import {name};" in text:
        return text
    last = list(re.finditer(r"^import [\w.]+;\n", text, re.M))[-1]
    return text[:last.end()] + f"import {name};\n" + text[last.end():]


def annotate(text, method, annotation):
    """Puts [annotation] on its own line right above the declaration of [method], if not there."""
    def put(m):
        if m.group(2).strip() == annotation:
            return m.group(0)
        return f"{m.group(1)}{m.group(2)}{m.group(1)}{annotation}\n{m.group(1)}{m.group(3)}"
    return re.sub(rf"^(\s*)(.*\n)\s*(public [\w ]*\b{method}\()", put, text, flags=re.M)


def modules():
    changed = 0
    for path in glob.glob(os.path.join(JAVA, "**", "*_HiltModules.java"), recursive=True):
        text = open(path, encoding="utf-8").read()
        new = annotate(text, "binds", "@HiltViewModelMap")
        new = annotate(new, "provide", "@HiltViewModelMap.KeySet")
        if new != text:
            new = add_import(new, MAP)
            open(path, "w", encoding="utf-8").write(new)
            changed += 1
    return changed


def components():
    path = os.path.join(JAVA, "org", "telvara", "mochi", "MochiApplication_HiltComponents.java")
    text = open(path, encoding="utf-8").read()
    for name, scope in SCOPES.items():
        simple = scope.rsplit(".", 1)[1]
        text = re.sub(rf"(@Subcomponent(?:\([^)]*\))?\n)(\s*)(public abstract static class {name} )",
                      rf"\1\2@{simple}\n\2\3", text)
        text = add_import(text, scope)
    open(path, "w", encoding="utf-8").write(text)


if __name__ == "__main__":
    print(f"{modules()} *_HiltModules.java annotated")
    components()
    print("MochiApplication_HiltComponents.java scoped")
