#!/usr/bin/env bash
# ./build.sh [maven arguments]    (default: -B -ntp test)
# 1. installs aapt + framework-res if missing, 2. installs the AAR core extension into the
# local Maven repository (needed before any Maven command on this project), 3. runs Maven.
set -euo pipefail
cd "$(dirname "$0")"
bash build-tools/setup-machine.sh
mvn -B -q -f build-tools/aar-maven-extension/pom.xml install
if [ $# -eq 0 ]; then set -- -B -ntp test; fi
exec mvn "$@"
