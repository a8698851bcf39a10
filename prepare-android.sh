#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-resources) after maven-dependency-plugin copied the AARs
# to target/aar/main (compile/runtime scope) and target/aar/test (test scope). It makes what kotlinc, javac
# and Robolectric need from them:
#   1. each AAR's classes.jar (+ libs/*.jar), unpacked into target/classes or target/test-classes;
#   2. target/android/AndroidManifest.xml: src/main/AndroidManifest.xml plus the <activity> entries of the
#      AARs' manifests (ui-test-manifest's androidx.activity.ComponentActivity, for createComposeRule());
#   3. target/android/resources.ap_: src/main/res and every AAR's res/ compiled by one aapt run;
#   4. R classes for every AAR's package (same ids as in resources.ap_), compiled into target/classes;
#   5. the Firebase ComponentDiscoveryService meta-data of the AARs, merged into one <service> of that manifest;
#   6. a check that the committed R.java has the ids aapt gave (res/values/public.xml pins them).
# Needs: Debian's aapt and android-framework-res (apt-get install aapt android-framework-res), a JDK, unzip.
set -euo pipefail
T=${1:-target}
A=$T/android
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
APP_PKG=$(pkg src/main/AndroidManifest.xml)   # the application id
R_PKG=com.example                               # the package of the committed R.java
APP_R=${R_PKG//.//}/R.java

# Up to date? (mvn clean, or a change to any input, redoes everything)
if [ -f "$A/resources.ap_" ] && [ -z "$(find pom.xml "$0" src/main/AndroidManifest.xml src/main/res \
     "src/main/java/$APP_R" -newer "$A/resources.ap_" -print -quit)" ]; then
  echo "prepare-android: up to date"; exit 0
fi
rm -rf "$A" && mkdir -p "$A/libres" "$A/gen" "$A/shim/res/values" "$T/classes" "$T/test-classes"

RES=(-S src/main/res) PKGS=() ACTIVITIES="" FIREBASE=""
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in "$T"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar) x=$A/aar/$name
    mkdir -p "$x" && unzip -qo "$aar" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
    PKGS+=("$(pkg "$x/AndroidManifest.xml")")
    if [ -d "$x/res" ]; then
      # aapt (v1) does not know the <id name=".."/> shorthand that aapt2-built AARs use
      cp -r "$x/res" "$A/libres/$name"
      find "$A/libres/$name" -path '*values*' -name '*.xml' \
        -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      RES+=(-S "$A/libres/$name")
    fi
    acts=$(awk '/<activity/{c=1;o=1} c{print} c&&o&&/\/>[[:space:]]*$/{c=0;next} c&&o&&/>[[:space:]]*$/{o=0} c&&/<\/activity>/{c=0}' "$x/AndroidManifest.xml")
    if [ -n "$acts" ]; then ACTIVITIES+="$acts"$'\n'; fi
    # Firebase finds its components through one service's meta-data, declared piecemeal by each AAR
    meta=$(tr '\n' ' ' < "$x/AndroidManifest.xml" | grep -o '<meta-data[^>]*com\.google\.firebase\.components:[^>]*/>' || true)
    if [ -n "$meta" ]; then FIREBASE+="$meta"$'\n'; fi
  done
done

if [ -n "$FIREBASE" ]; then
  ACTIVITIES+="<service android:name=\"com.google.firebase.components.ComponentDiscoveryService\" android:exported=\"false\">"$'\n'"$FIREBASE</service>"$'\n'
fi
awk -v acts="$ACTIVITIES" '/<\/application>/{printf "%s", acts} {print}' src/main/AndroidManifest.xml > "$A/AndroidManifest.xml"

# Debian's framework-res.apk is Android 10 (API 29); androidx.core's resources use android:lStar (API 31).
# Declare it, with its real id (android.R.attr.lStar in android-all), in a tiny extra "android" package.
cat > "$A/shim/res/values/attrs.xml" <<'EOF'
<resources>
  <attr name="lStar" format="float" />
  <public type="attr" name="lStar" id="0x01010647" />
</resources>
EOF
echo '<manifest package="android"/>' > "$A/shim/AndroidManifest.xml"
aapt package -f -x -M "$A/shim/AndroidManifest.xml" -S "$A/shim/res" -F "$A/shim/shim.apk"

ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx "$R_PKG" | paste -sd:)
aapt package -f -m --auto-add-overlay --custom-package "$R_PKG" -M "$A/AndroidManifest.xml" "${RES[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" -I "$A/shim/shim.apk" -F "$A/resources.ap_.tmp" -J "$A/gen" --extra-packages "$EXTRA" \
  2> >(grep -v 'ResourceType W' >&2)

# The libraries' R classes (the app's own R.java is committed)
find "$A/gen" -name R.java ! -path "$A/gen/$APP_R" > "$A/r-sources.txt"
"${JAVA_HOME:+$JAVA_HOME/bin/}javac" -nowarn -encoding UTF-8 -d "$T/classes" @"$A/r-sources.txt"

# Every id in the committed R.java must equal the one aapt assigned
ids() { awk '{ if (match($0, /class [A-Za-z_]+/)) c = substr($0, RSTART + 6, RLENGTH - 6) }
             match($0, /int [A-Za-z0-9_]+ *= *(0x[0-9a-fA-F]+|[0-9]+)/) {
               s = substr($0, RSTART + 4, RLENGTH - 4); gsub(/ /, "", s); sub(/=/, " ", s); print c "." s }' "$1" |
        while read -r n v; do echo "$n $((v))"; done | sort -u; }
# (R.java's entries with no resource behind them, such as the launcher's backup rules, are not compared)
bad=$(join <(ids "src/main/java/$APP_R") <(ids "$A/gen/$APP_R") | awk '$2 != $3')
if [ -n "$bad" ]; then
  echo "prepare-android: src/main/java/$APP_R differs from the ids aapt assigned (see res/values/public.xml):" >&2
  echo "$bad" >&2; exit 1
fi
mv "$A/resources.ap_.tmp" "$A/resources.ap_"
echo "prepare-android: $(ls "$T"/aar/*/*.aar | wc -l) AARs, $(wc -l < "$A/r-sources.txt") library R classes, $A/resources.ap_"
