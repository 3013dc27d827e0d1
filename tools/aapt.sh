#!/usr/bin/env bash
# Unpacks each AAR that Maven copied into target/aar (classes onto the class path) and makes R and
# the resource file that Robolectric reads with Debian's aapt, app resources first.
# Usage: tools/aapt.sh AAR_DIR RESOURCE_APK FRAMEWORK_RES
set -e
aars=$1 apk=$2 framework=$3
mkdir -p target/classes target/test-classes target/generated-sources/r
res=
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  case $(basename "$dir") in
    androidx.test.*) out=target/test-classes ;;
    *) out=target/classes; [ -d "$dir/res" ] && res="$res -S $dir/res" ;;
  esac
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*'; fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:android.support.compat:android.support.coordinatorlayout \
  -M src/main/AndroidManifest.xml -I "$framework" -S src/main/res $res \
  -A src/main/assets -J target/generated-sources/r -F "$apk"
