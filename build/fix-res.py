#!/usr/bin/env python3
"""Make AAR resources built for newer SDKs linkable by Debian's aapt2 (v10) against framework-res.apk (API 29).
usage: fix-res.py <dir holding unpacked AARs>
 - res folders qualified -v30 and above (values-v31, color-v31, ...) -> deleted: they name API 31+ framework
   resources (android:color/system_neutral1_*, ...) that framework-res.apk lacks
 - <macro name="m">v</macro> (newer aapt2 macros, material >= 1.7) -> dropped, every @macro/m replaced by v
 - android:lStar (API 31) -> dropped from declare-styleables and color XMLs (aapt.sh re-adds the R field)
"""
import os, re, sys, glob, shutil
root = sys.argv[1]
for d in glob.glob(os.path.join(root, '*', 'res', '*-v*')):
    m = re.search(r'-v(\d+)$', d)
    if m and int(m.group(1)) > 29:
        shutil.rmtree(d)
files = glob.glob(os.path.join(root, '*', 'res', '**', '*.xml'), recursive=True)
macros = {}
for f in files:
    if '/values' in f:
        for n, v in re.findall(r'<macro name="([^"]+)">(.*?)</macro>', open(f, encoding='utf-8').read(), re.S):
            macros[n] = v.strip()
def demacro(s):
    for _ in range(5):   # macros may name macros
        s2 = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), s)
        if s2 == s:
            break
        s = s2
    return s
for f in files:
    s0 = s = open(f, encoding='utf-8').read()
    if '/values' in f:
        s = re.sub(r'\s*<macro name="[^"]+">.*?</macro>', '', s, flags=re.S)
        s = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', s)
    s = re.sub(r'\s+android:lStar="[^"]*"', '', s)
    if macros and '@macro/' in s:
        s = demacro(s)
    if s != s0:
        open(f, 'w', encoding='utf-8').write(s)
