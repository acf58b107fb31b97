#!/usr/bin/env python3
"""Writes the manifest that Robolectric and aapt read: the app's manifest less the components
(activity, service, receiver, provider) whose class is in build/left-out.txt and so not built.
args: manifest left-out-list out"""
import re, sys
manifest, left_out, out = sys.argv[1:4]
gone = set()
for line in open(left_out):
    line = line.strip()
    if line.startswith('src/main/java/'):
        gone.add(re.sub(r'\.(java|kt)$', '', line[len('src/main/java/'):]).replace('/', '.'))
text = open(manifest).read()
pattern = re.compile(r'\s*<(activity|service|receiver|provider)\b[^>]*?android:name="([^"]+)"[^>]*?(/>|>.*?</\1>)', re.S)
text = pattern.sub(lambda m: '' if m.group(2) in gone else m.group(0), text)
open(out, 'w').write(text)
