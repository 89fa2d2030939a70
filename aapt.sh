#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that Maven copied to target/aars, puts their classes in
# target/classes and makes R (target/gen) and the resource apk for Robolectric with Debian's aapt.
set -euo pipefail
T=target
rm -rf $T/aar $T/gen
mkdir -p $T/aar $T/gen $T/classes
dirs=(-S src/main/res)
pkgs=()
for aar in $T/aars/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes -x 'META-INF/*'
  done
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
  [ -d "$d/res" ] || continue
  # aapt1 reads neither API 30+ resources nor some newer forms: rewrite those in the libraries' res only.
  find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  dirs+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${dirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/gen -F $T/resources.ap_
# Each library reads its resources through its own R: one that extends the app's R.
R=$T/gen/com/rendaza/milangames/R.java
sed -i 's/public static final class/public static class/' $R
inner=$(grep -o 'public static class [a-z_]*' $R | cut -d' ' -f4)
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  [ "$p" = com.rendaza.milangames ] && continue
  mkdir -p $T/gen/${p//.//}
  { echo "package $p;"; echo "public final class R {"
    for c in $inner; do echo "public static final class $c extends com.rendaza.milangames.R.$c {}"; done
    echo "}"; } > $T/gen/${p//.//}/R.java
done
