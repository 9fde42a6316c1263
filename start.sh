#!/bin/bash
# The start (README, "The start"): builds, then runs the app under Robolectric from its launcher against the backend
# replacement, doing what the arguments say (the user's actions, as README lists them), and prints each screen.
cd "$(dirname "$0")" && rm -rf target/screens && mkdir -p target && printf '%s\n' "$@" > target/start.args || exit 1
# native graphics (screens drawn to target/screens/) where Robolectric ships it for this machine
[ "$(uname -sm)" = "Linux x86_64" ] && g=NATIVE || g=LEGACY
set -o pipefail
flock /tmp/backend.lock mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
	-Dstart.args=target/start.args -Drobolectric.graphicsMode=$g 2>&1 |
	grep -v -e '^Invalid ID 0x0*\.$' -e '^Intent = Intent {' -e '+ aapt package' -e '^+ set +x' -e 'requires Java 21'
