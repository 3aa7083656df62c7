#!/bin/sh
# Installs the Debian packages that the Maven build needs (as root; x86 and Arm):
# aapt (v1), the API 29 framework-res.apk it links against, and unzip.
set -e
if command -v aapt >/dev/null && command -v unzip >/dev/null &&
   [ -f /usr/share/android-framework-res/framework-res.apk ]; then exit 0; fi
apt-get update -qq
DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
