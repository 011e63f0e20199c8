#!/usr/bin/env bash
# Installs what the build needs when missing (Debian's aapt and android-framework-res), builds and
# runs the tests.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update
  apt-get install -y aapt android-framework-res
fi
mvn -B -ntp test
