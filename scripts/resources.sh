#!/usr/bin/env bash
# The resource step of the build (generate-sources): unpacks the AARs that Maven copied to target/aar,
# puts their classes in target/classes, links the app's and their resources with Debian's aapt into
# target/resources.ap_, generates the libraries' R classes and tells Robolectric where the APK is.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
target=$base/target
rm -rf "$target/aar-res" "$target/generated-sources/r" "$target/generated-res"
mkdir -p "$target/aar-res" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

resdirs=()
packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar-res/$name
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt 1 reads neither <id name=".."/> nor a format on an android: attr in merged values.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -E -i \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    resdirs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

# Every resource that src/main/res defines keeps the id that R.java gives it: write public.xml
# (and an id item for each id that res/ names) from R.java into a generated overlay.
mkdir -p "$target/generated-res/values"
python3 - "$base" "$target/generated-res/values/public.xml" <<'PY'
import os, re, sys, xml.etree.ElementTree as ET
base, out = sys.argv[1], sys.argv[2]
ids = {}
cls = None
for line in open(os.path.join(base, 'src/main/java/com/gallemex/referee/R.java')):
    m = re.search(r'class (\w+)', line)
    if m: cls = m.group(1)
    m = re.search(r'int (\w+) = (0x[0-9a-f]+);', line)
    if m: ids[(cls, m.group(1))] = m.group(2)
defined, named_ids = set(), set()
res = os.path.join(base, 'src/main/res')
for folder in sorted(os.listdir(res)):
    kind = folder.split('-')[0]
    for name in sorted(os.listdir(os.path.join(res, folder))):
        path = os.path.join(res, folder, name)
        text = open(path, errors='ignore').read() if name.endswith('.xml') else ''
        named_ids.update(re.findall(r'@\+?id/(\w+)', text))
        if kind != 'values':
            defined.add((kind, name.split('.')[0]))
            continue
        for el in ET.parse(path).getroot():
            t = el.get('type') if el.tag == 'item' else {'string-array': 'array', 'integer-array': 'array'}.get(el.tag, el.tag)
            if t == 'id': named_ids.add(el.get('name'))
            elif el.get('name'): defined.add((t, el.get('name')))
defined.update(('id', n) for n in named_ids)
with open(out, 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for n in sorted(named_ids):
        if ('id', n) in ids: f.write('    <item type="id" name="%s"/>\n' % n)
    for t, n in sorted(defined):
        if (t, n.replace('.', '_')) in ids:
            f.write('    <public type="%s" name="%s" id="%s"/>\n' % (t, n, ids[(t, n.replace('.', '_'))]))
    f.write('</resources>\n')
PY

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S "$target/generated-res" "${resdirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_" \
  -J "$target/generated-sources/r" --extra-packages "$extra"
# The app keeps its own R.java.
rm -f "$target/generated-sources/r/com/gallemex/referee/R.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.gallemex.referee
EOF
